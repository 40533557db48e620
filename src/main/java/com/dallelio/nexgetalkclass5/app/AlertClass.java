package com.dallelio.nexgetalkclass5.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.dallelio.sshc5.R;

/**
 * The app's dialogs. Type 0 shows the message with OK; type 1 closes the app on Yes; type 2 signs
 * out on Yes. No leaves things as they are.
 */
public class AlertClass {

    public static void alertMethod(final Context context, String title, String message, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (type == 0) {
            builder.setPositiveButton("OK", null);
        } else {
            builder.setNegativeButton("No", null);
            builder.setPositiveButton("Yes", (dialog, which) -> {
                if (type == 1) {
                    ((Activity) context).finishAffinity();
                } else {
                    logout(context);
                }
            });
        }
        builder.show();
    }

    /**
     * Marks the user logged out, deletes the SIP account, stops StartDallelioService and opens
     * MainActivity on a cleared task.
     */
    private static void logout(Context context) {
        context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.logout_state), true).apply();
        InitializePjsipStack.deletePJSipAccount();
        context.stopService(new Intent(context, StartDallelioService.class));
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
