/*
 * Owns the process-wide SIP state in static fields. The endpoint is created at most once until
 * clearInitializePJSIPStackValues destroys it. account is replaced on each initializePJStack.
 * currentCall is set by SipAccount.onIncomingCall and read by IncomingCallBroadcast. SipAccount
 * reports registration results in three ways: SIPRegistrationModel.lastRegStatus, the
 * already_registered preference and a handler message to HandlingWithoutInternetState. Incoming
 * calls are handed to IncomingCallService.
 */
package com.dallelio.nexgetalkclass5.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dallelio.sshc5.R;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utility.AndroidLogger;

/**
 * Starts pjsua2 once per process and creates the SIP account sip:username@sip_server, which
 * registers with the stored SIP server.
 */
public class InitializePjsipStack {

    private static final String TAG = InitializePjsipStack.class.getSimpleName();
    /**
     * The one live account. Set by initializePJStack and nulled by deletePJSipAccount;
     * AlertClass.logout and SIPRegistrationModel read it.
     */
    public static Account account = null;
    /**
     * Replaced on every incoming INVITE, so only the latest call is kept.
     */
    public static Call currentCall = null;
    /**
     * Guards endpoint creation; reset only by clearInitializePJSIPStackValues.
     */
    public static boolean initializedpjsipstack = false;
    public static boolean startsfrombackground = false;
    public static boolean enableCallTimeRegistration = false;
    private static Endpoint endpoint = null;

    private Context context;
    private String username;
    private String password;
    private String displayName;

    public InitializePjsipStack(Context context, String username, String password, String displayName) {
        // The application context is kept because the account, and the callbacks that use this
        // context, can outlive any one activity.
        this.context = context.getApplicationContext();
        this.username = username;
        this.password = password;
        this.displayName = displayName;
    }

    /**
     * A second call replaces the account with one made from these credentials.
     */
    public void initializePJStack() {
        try {
            // libCreate must not run twice on a live endpoint, so the library is set up only while
            // this flag is false.
            if (!initializedpjsipstack) {
                endpoint = new Endpoint();
                endpoint.libCreate();
                endpoint.libInit(new EpConfig());
                endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, new TransportConfig());
                endpoint.libStart();
                initializedpjsipstack = true;
            }
            SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
            // With no stored sip_server the URIs become "sip:user@" and "sip:", and registration
            // is sent to no host.
            String sipServer = sp.getString(context.getString(R.string.sip_server), "");
            AccountConfig accountConfig = new AccountConfig();
            // For example, display name Ann, user 1001 and server host give "\"Ann\"
            // <sip:1001@host>".
            accountConfig.setIdUri("\"" + displayName + "\" <sip:" + username + "@" + sipServer + ">");
            accountConfig.getRegConfig().setRegistrarUri("sip:" + sipServer);
            // Realm "*" lets the credential answer a challenge from any realm; data type 0 means
            // the password is plain text.
            accountConfig.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", username, 0, password));
            // The old account is deleted before the new one is made, so only one account registers
            // at a time.
            deletePJSipAccount();
            account = new SipAccount(context);
            // A registrar URI is set, so creating the account also starts registration; the
            // outcome arrives later in onRegState.
            account.create(accountConfig);
            AndroidLogger.log(Log.DEBUG, TAG, "account created for sip:" + username + "@" + sipServer);
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while initializing pjsip stack", e);
        }
    }

    /**
     * Sends a new REGISTER for the current account; does nothing when there is none.
     */
    public static void refreshExistingAccount() {
        try {
            if (account != null) {
                account.setRegistration(true);
            }
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while refreshing account", e);
        }
    }

    /**
     * Safe to call repeatedly: the second call finds account null and does nothing.
     */
    public static void deletePJSipAccount() {
        if (account != null) {
            account.delete();
            account = null;
        }
    }

    /**
     * Destroys the library and resets the flags, so the next initializePJStack builds a new
     * endpoint. account itself is not cleared here.
     */
    public static void clearInitializePJSIPStackValues() {
        try {
            if (endpoint != null) {
                endpoint.libDestroy();
            }
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while destroying pjsip stack", e);
        }
        endpoint = null;
        currentCall = null;
        initializedpjsipstack = false;
        startsfrombackground = false;
        enableCallTimeRegistration = false;
    }

    /**
     * pjsua2 calls these from its own thread.
     */
    static class SipAccount extends Account {
        private Context context;

        SipAccount(Context context) {
            this.context = context;
        }

        /**
         * 401, 403 and 404 mean the server refused these credentials; pjsip reports 408 and 503
         * itself when the server does not answer or cannot be reached.
         */
        @Override
        public void onRegState(OnRegStateParam prm) {
            // swigValue turns the pjsip enum into the numeric SIP status, for example 200 or 403.
            int code = prm.getCode().swigValue();
            AndroidLogger.log(Log.DEBUG, TAG, "registration status: " + code + " " + prm.getReason());
            // 4002 is kept for codes not matched below. Traced: 200 gives 4005; 401, 403 and 404
            // give 4004; 500 gives 4003; 503, 408 and other 4xx codes stay 4002.
            int handlerCode = 4002;
            if (code == 200) {
                SIPRegistrationModel.lastRegStatus = "Registration successful-OK";
                context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
                        .putBoolean(context.getString(R.string.already_registered), true).apply();
                handlerCode = 4005;
            } else {
                SIPRegistrationModel.lastRegStatus = "Registration failed-" + code + " " + prm.getReason();
                if (code == 401 || code == 403 || code == 404) {
                    handlerCode = 4004;
                } else if (code >= 500 && code != 503) {
                    handlerCode = 4003;
                }
            }
            // When the no-internet screen has no handler, the result is dropped; lastRegStatus
            // still keeps it.
            if (HandlingWithoutInternetState.handler_ != null) {
                HandlingWithoutInternetState.handler_.sendEmptyMessage(handlerCode);
            }
        }

        /**
         * The caller's number and display name come from the INVITE's From header.
         */
        @Override
        public void onIncomingCall(OnIncomingCallParam prm) {
            try {
                currentCall = new Call(this, prm.getCallId());
                // Case-insensitive and per line. For "From: \"Bob\" <sip:2002@host>;tag=x", group
                // 1 is Bob and group 2 is 2002. Without a quoted name, group 1 is null and the
                // name extra becomes "".
                Matcher from = Pattern.compile("(?im)^From:\\s*(?:\"([^\"]*)\")?[^<\\r\\n]*<?sips?:([^@>;]+)")
                        .matcher(prm.getRdata().getWholeMsg());
                boolean found = from.find();
                Intent intent = new Intent(context, IncomingCallService.class);
                intent.putExtra("remotePartyNumber", found ? from.group(2) : "");
                intent.putExtra("remotePartyName", found && from.group(1) != null ? from.group(1) : "");
                // The flag is sent as the string "true", not a boolean.
                intent.putExtra("Its Incoming Call", "true");
                context.startService(intent);
            } catch (Exception e) {
                AndroidLogger.error(1, TAG, "Exception while handling incoming call", e);
            }
        }
    }
}
