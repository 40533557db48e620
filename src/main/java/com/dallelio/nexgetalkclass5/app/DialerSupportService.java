/*
 * Keeps the dialer running as a foreground service on Android 8.0 (API 26) and later. Each start
 * command registers a notification channel, builds a blank notification whose tap opens
 * LaunchScreenActivity, and promotes the service to the foreground with that notification. On
 * older versions onStartCommand only asks to be restarted if the system kills it; on newer ones it
 * asks not to be restarted. The service refuses binding and stops itself when its task is removed.
 */
package com.dallelio.nexgetalkclass5.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import utility.AndroidLogger;

public class DialerSupportService extends Service {

    private static String TAG = DialerSupportService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AndroidLogger.log(Log.DEBUG, TAG, "onCreate Started service in oreo!!!!!");

                NotificationChannel chan = new NotificationChannel("Dialer_VOIP_Second_channel",
                        "Dialer VOIP Service", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose ID already exists does not add a second one, so
                // repeating this on every start command is harmless.
                manager.createNotificationChannel(chan);

                Intent notificationIntent = new Intent(this, LaunchScreenActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Dialer_VOIP_Second_channel");

                Notification notification = notificationBuilder.setContentTitle("").setContentText("").setContentIntent(pendingIntent).build();
                // Uses notification ID 1 with a notification that has an empty title and text but
                // still opens LaunchScreenActivity when tapped.
                startForeground(1, notification);
            }
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while starting service", e);
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? START_NOT_STICKY : START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops the service once the user removes the app's task, so it does not keep running
        // after the UI is gone.
        stopSelf();
    }
}
