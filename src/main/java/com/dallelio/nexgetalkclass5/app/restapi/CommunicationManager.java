/*
 * Sends the app's HTTP requests through one shared OkHttp client and reports the answers through
 * listener callbacks. Each constructor fills only the fields that one kind of request needs: the
 * balance or opcode constructor for getCallPackageBalance and getOpcodeDetails, the download
 * constructor for downloadImage, and the address, opcode and subscriber constructor for
 * sendStatusToAppServer. The two JSON requests meet in getJson. It parses the body on OkHttp's
 * thread, picks the balance listener when one is set and otherwise the opcode listener, and posts
 * one Runnable per finished request to the main looper. Downloads and status posts only log their
 * failures.
 */
package com.dallelio.nexgetalkclass5.app.restapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dallelio.nexgetalkclass5.app.restapi.interfacelistener.CallPackageBalanceListener;
import com.dallelio.nexgetalkclass5.app.restapi.interfacelistener.DownloadImageListener;
import com.dallelio.nexgetalkclass5.app.restapi.interfacelistener.OpcodeDetailsListener;
import com.dallelio.nexgetalkclass5.app.restapi.interfacemodel.BalanceSuccessResponseObject;
import com.dallelio.sshc5.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import utility.AndroidLogger;

/**
 * Talks to the app server (balance, status, opcode details) and downloads files, over OkHttp.
 * Balance and opcode answers reach their listener on the main thread.
 */
public class CommunicationManager {
    private static final String TAG = CommunicationManager.class.getSimpleName();
    /** Code given to the listeners when the server can't be reached. */
    public static final String NO_RESPONSE_CODE = "-1";
    /**
     * Static, so every manager shares one client, and with it one connection pool and one set of
     * dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp runs callbacks on its own threads; posting through this Handler is what moves the
     * balance and opcode answers onto the main thread, where listeners may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private CallPackageBalanceListener balanceListener;
    private DownloadImageListener downloadImageListener;
    private OpcodeDetailsListener opcodeDetailsListener;
    private String url;
    private String serverAddress;
    private String opcode;
    private String subscriberId;

    /**
     * The server address, opcode and subscriber are not taken here; getCallPackageBalance reads
     * them from shared preferences on each call.
     */
    public CommunicationManager(Context context, CallPackageBalanceListener balanceListener) {
        this.context = context;
        this.balanceListener = balanceListener;
    }

    public CommunicationManager(Context context, DownloadImageListener downloadImageListener, String url) {
        this.context = context;
        this.downloadImageListener = downloadImageListener;
        this.url = url;
    }

    /**
     * Sets only the fields that sendStatusToAppServer reads; no listener is set.
     */
    public CommunicationManager(String serverAddress, String opcode, String subscriberId, Context context) {
        this.serverAddress = serverAddress;
        this.opcode = opcode;
        this.subscriberId = subscriberId;
        this.context = context;
    }

    public CommunicationManager(Context context, OpcodeDetailsListener opcodeDetailsListener) {
        this.context = context;
        this.opcodeDetailsListener = opcodeDetailsListener;
    }

    /** Asks the stored app server for the stored subscriber's balance under the stored opcode. */
    public void getCallPackageBalance(String apiName) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        HttpUrl balanceUrl = HttpUrl.get("http://" + sharedPref.getString(context.getString(R.string.otp_api_server_ip), "") + "/balance").newBuilder()
                .addQueryParameter("opcode", sharedPref.getString(context.getString(R.string.opcode), ""))
                .addQueryParameter("subscriber", sharedPref.getString(context.getString(R.string.subscriber_id), "")).build();
        AndroidLogger.log(Log.WARN, TAG, apiName + ": " + balanceUrl);
        getJson(balanceUrl.toString());
    }

    /** Asks the opcode server (a setting) for the opcode's details. */
    public void getOpcodeDetails(String opcode) {
        // The answer reaches opcodeDetailsListener because balanceListener stays null for a
        // manager built with the opcode constructor.
        getJson(context.getString(R.string.opcode_server_url) + "/opcode/" + opcode);
    }

    /** Fetches the url and hands its body to the listener, on OkHttp's thread. */
    public void downloadImage(String apiName) {
        AndroidLogger.log(Log.WARN, TAG, apiName + ": " + url);
        // enqueue returns at once; the callbacks below run later on an OkHttp thread, not on the
        // main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AndroidLogger.error(Log.ERROR, TAG, "Download failed: " + url, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try closes the body as soon as readFile returns, so the listener must read
                // all of it before returning. Failed status codes and network errors are only
                // logged, and the listener hears nothing.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful())
                        downloadImageListener.readFile(body);
                    else
                        AndroidLogger.error(Log.ERROR, TAG, "Download failed: " + url + " " + response.code());
                }
            }
        });
    }

    /** Sends the status ("Online", "Exit") of this opcode and subscriber to the app server. */
    public void sendStatusToAppServer(String status) {
        FormBody form = new FormBody.Builder().add("opcode", opcode).add("subscriber", subscriberId).add("status", status).build();
        // The fields go as a url-encoded form in a POST to /status on the stored server address.
        client.newCall(new Request.Builder().url("http://" + serverAddress + "/status").post(form).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AndroidLogger.error(Log.ERROR, TAG, "Status " + status + " not sent", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                AndroidLogger.log(Log.WARN, TAG, "Status " + status + " sent: " + response.code());
                // The body is never read, so closing the response here gives its connection back
                // to the pool.
                response.close();
            }
        });
    }

    /** GETs a JSON answer and posts it, or the failure, to the balance or opcode listener. */
    private void getJson(String jsonUrl) {
        client.newCall(new Request.Builder().url(jsonUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AndroidLogger.error(Log.ERROR, TAG, "No answer from " + jsonUrl, e);
                // Network failures and timeouts reach the listener as code "-1" with the
                // exception's message.
                mainHandler.post(failure(NO_RESPONSE_CODE, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Runnable answer;
                try (ResponseBody body = response.body()) {
                    // The body is parsed before the status is checked because error answers carry
                    // JSON too; a body that isn't JSON throws and ends in the catch below.
                    JSONObject json = new JSONObject(body.string());
                    if (!response.isSuccessful()) {
                        // An answer of 404 with {"code":"404","message":"Unknown subscriber 9999"}
                        // becomes failure("404", "Unknown subscriber 9999").
                        answer = failure(json.getString("code"), json.getString("message"));
                    } else if (balanceListener != null) {
                        // A success without "balance" or "currency" throws JSONException, so it
                        // reaches the listener as a failure carrying the HTTP code, e.g. "200".
                        BalanceSuccessResponseObject balance = new BalanceSuccessResponseObject(json.getString("balance"), json.getString("currency"));
                        answer = () -> balanceListener.getBalanceSuccessResponse(balance);
                    } else {
                        answer = () -> opcodeDetailsListener.getOpcodeDetailsSuccessResponse(json);
                    }
                } catch (IOException | JSONException e) {
                    answer = failure(String.valueOf(response.code()), e.getMessage());
                }
                // Posted after the try, so the body is already closed when the listener runs, and
                // one callback is posted per response.
                mainHandler.post(answer);
            }
        });
    }

    /**
     * The listener is chosen when the Runnable runs on the main thread, with the same rule as the
     * success path: the balance listener if set, else the opcode listener.
     */
    private Runnable failure(String code, String message) {
        return () -> {
            if (balanceListener != null)
                balanceListener.getBalanceFailureResponse(code, message);
            else
                opcodeDetailsListener.getOpcodeDetailsFailureResponse(code, message);
        };
    }
}
