/*
 * Asks CommunicationManager for an opcode's details, with itself as the listener for the answer.
 * On success it writes the server addresses and feature flags into app_preferences and sets
 * recievedOpcodeDetails. When a subscriber id and password are stored, it then starts the SIP
 * stack, which reads the sip_server just written. On failure it only logs.
 */
package com.dallelio.nexgetalkclass5.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dallelio.nexgetalkclass5.app.restapi.CommunicationManager;
import com.dallelio.nexgetalkclass5.app.restapi.interfacelistener.OpcodeDetailsListener;
import com.dallelio.sshc5.R;

import org.json.JSONObject;

import utility.AndroidLogger;

/**
 * Fetches an opcode's details from the opcode server and stores them in app_preferences. The
 * JSON fields carry the names of the preference keys.
 */
public class OpcodePresenter implements OpcodeDetailsListener {

    private static final String TAG = OpcodePresenter.class.getSimpleName();
    /**
     * Set only after a successful store; never reset here.
     */
    public static boolean recievedOpcodeDetails = false;
    private Context context;
    private String opcode;

    public OpcodePresenter(Context context, String opcode) {
        this.context = context;
        this.opcode = opcode;
    }

    public void getOpcodeInfoMethod() {
        AndroidLogger.log(Log.DEBUG, TAG, "getting opcode details for " + opcode);
        // The result comes back through the two listener methods below, not as a return value.
        new CommunicationManager(context, this).getOpcodeDetails(opcode);
    }

    /**
     * show_my_account is stored as a boolean, the other flags as the strings "true" or "false".
     */
    @Override
    public void getOpcodeDetailsSuccessResponse(JSONObject details) {
        try {
            SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // getString throws when any of these three fields is missing. The catch then skips
            // apply, so nothing from this response is stored and the flag stays false.
            for (int key : new int[]{R.string.opcode, R.string.otp_api_server_ip, R.string.sip_server}) {
                editor.putString(context.getString(key), details.getString(context.getString(key)));
            }
            // A missing or non-boolean field reads as false.
            editor.putBoolean(context.getString(R.string.show_my_account), details.optBoolean(context.getString(R.string.show_my_account)));
            for (int key : new int[]{R.string.show_cdr, R.string.show_transfer_amount, R.string.show_recharge, R.string.show_package,
                    R.string.show_cms, R.string.show_voicemail, R.string.show_call_recording}) {
                // For example, show_cdr true is stored as "true", and a missing show_voicemail as
                // "false".
                editor.putString(context.getString(key), String.valueOf(details.optBoolean(context.getString(key))));
            }
            // apply updates the in-memory preferences at once, so initializePJStack below already
            // sees the new sip_server; the disk write happens later.
            editor.apply();
            recievedOpcodeDetails = true;

            String username = sp.getString(context.getString(R.string.subscriber_id), null);
            String password = sp.getString(context.getString(R.string.password), null);
            // Without stored credentials the stack is not started; the details are still kept.
            if (username != null && password != null) {
                new InitializePjsipStack(context, username, password, sp.getString(context.getString(R.string.display_name), "")).initializePJStack();
            }
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while storing opcode details", e);
        }
    }

    @Override
    public void getOpcodeDetailsFailureResponse(String responseCode, String message) {
        // The flag and the stored details are left as they were.
        AndroidLogger.log(Log.WARN, TAG, "opcode details not received: " + responseCode + " " + message);
    }
}
