/*
 * Starts or repeats SIP registration for the stored user. When an account exists it re-registers
 * it; otherwise it builds the stack from the credentials in app_preferences. The answer arrives
 * later through the account's onRegState, which also fills lastRegStatus.
 */
package com.dallelio.nexgetalkclass5.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallelio.sshc5.R;

import utility.AndroidLogger;

/**
 * lastRegStatus holds the text of the last registration answer, "" until the first one.
 */
public class SIPRegistrationModel {

    private static final String TAG = SIPRegistrationModel.class.getSimpleName();
    /**
     * Written by InitializePjsipStack.SipAccount.onRegState, on pjsua2's thread.
     */
    public static String lastRegStatus = "";
    private Context context;

    public SIPRegistrationModel(Context context) {
        this.context = context;
    }

    /**
     * Registers the existing account again, or starts the stack from the stored credentials.
     */
    public void startAccountRegistration() {
        try {
            // An existing account is reused, so the credentials it was made with stay in force
            // even if the stored ones changed.
            if (InitializePjsipStack.account != null) {
                InitializePjsipStack.refreshExistingAccount();
            } else {
                SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
                // Missing preferences become "", so the account is built with an empty user and
                // password rather than being skipped.
                new InitializePjsipStack(context,
                        sp.getString(context.getString(R.string.subscriber_id), ""),
                        sp.getString(context.getString(R.string.password), ""),
                        sp.getString(context.getString(R.string.display_name), "")).initializePJStack();
            }
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while starting account registration", e);
        }
    }
}
