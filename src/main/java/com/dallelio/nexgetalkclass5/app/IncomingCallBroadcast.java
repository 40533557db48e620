/*
 * Acts on the pending SIP call kept in InitializePjsipStack.currentCall, chosen by the broadcast's
 * Response extra. On "answer" it answers with 200 OK and opens IncomingCallActivity. On "cancel"
 * it declines with 603 and forgets the call. Any other value only dismisses the notification.
 */
package com.dallelio.nexgetalkclass5.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallelio.nexgetalkclass5.app.callpage.IncomingCallActivity;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_status_code;

import utility.AndroidLogger;

/**
 * Receives the incoming-call notification's actions: extra "Response" is "answer" or "cancel".
 */
public class IncomingCallBroadcast extends BroadcastReceiver {

    private static final String TAG = IncomingCallBroadcast.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Notification id 2 is cancelled first, whatever the response, so the prompt goes away
        // even when the call step below throws.
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
            CallOpParam prm = new CallOpParam();
            if ("answer".equals(intent.getStringExtra("Response"))) {
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
                // When no call is pending, currentCall is null; the call throws here, and the
                // catch below logs it.
                InitializePjsipStack.currentCall.answer(prm);
                // Copying the received intent carries all of its extras to the call screen;
                // setClass only changes the target.
                Intent callScreen = new Intent(intent).setClass(context, IncomingCallActivity.class);
                // A receiver's context is not an activity, so starting one needs a new task.
                callScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(callScreen);
            } else if ("cancel".equals(intent.getStringExtra("Response"))) {
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                InitializePjsipStack.currentCall.hangup(prm);
                // Cleared so that later code sees no pending call once it has been declined.
                InitializePjsipStack.currentCall = null;
            }
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while handling call response", e);
        }
    }
}
