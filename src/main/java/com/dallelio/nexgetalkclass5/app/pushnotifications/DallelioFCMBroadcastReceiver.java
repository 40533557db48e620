/*
 * Receives Firebase Cloud Messaging data messages and registration tokens, and turns each message
 * into local work chosen by its notification_type value. An "alert" or "offer" is saved through
 * DatabaseHelper and handed to NotificationService as intent extras. A "voip" push goes to
 * processPushNotification, which uses isAppIsInBackground to decide how to start
 * StartDallelioService. That path reads and writes static state held in other classes, such as
 * OpcodePresenter.recievedOpcodeDetails and the InitializePjsipStack flags. New tokens are written
 * to a private preferences file.
 */
package com.dallelio.nexgetalkclass5.app.pushnotifications;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dallelio.nexgetalkclass5.app.DialerProperties;
import com.dallelio.nexgetalkclass5.app.InitializePjsipStack;
import com.dallelio.nexgetalkclass5.app.NotificationService;
import com.dallelio.nexgetalkclass5.app.OpcodePresenter;
import com.dallelio.nexgetalkclass5.app.StartDallelioService;
import com.dallelio.nexgetalkclass5.app.database.DatabaseHelper;
import com.dallelio.nexgetalkclass5.app.database.SharedPreferencesHelper;
import com.dallelio.nexgetalkclass5.app.restapi.CommunicationManager;
import com.dallelio.sshc5.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import utility.AndroidLogger;

/**
 * Firebase creates and calls this service for each incoming message or token change, so it keeps
 * no per-message state in instance fields.
 */
public class DallelioFCMBroadcastReceiver extends FirebaseMessagingService {
    /**
     * Assigned on every token save, so these two fields only hold the handles from the most recent
     * call to saveRegistrationToken.
     */
    public SharedPreferences sharedpreferences;
    public SharedPreferences.Editor editor;
    private static String TAG = DallelioFCMBroadcastReceiver.class.getSimpleName();
    /**
     * Starts as "Background". processPushNotification sets it to "Foreground" when the app is in
     * front, and nothing in this class sets it back.
     */
    public static String locate = "Background";
    public static boolean isProcessingNotification = false;

    /**
     * Returns the string "Foreground" or "Background" rather than a boolean, and
     * processPushNotification switches on these exact values. The app counts as foreground if any
     * process with foreground importance lists this package. If anything in the check throws, the
     * result stays "Background".
     */
    public static String isAppIsInBackground(Context context) {
        String status = "Background";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AndroidLogger.log(Log.INFO, "DallelioFCMBroadcastReceiver", "push notification abv version 4 ");
                // Every foreground process is scanned, and a later match leaves status at
                // "Foreground", so the order of the list does not matter.
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                status = "Foreground";
                            }
                        }
                    }
                }
            } else {
                AndroidLogger.log(Log.INFO, "DallelioFCMBroadcastReceiver", "push notification below version 4 ");
                // On older releases only the top task is read, and the result depends on whether
                // its top activity belongs to this package.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    status = "Foreground";
                }
            }
        } catch (Exception e) {
            AndroidLogger.error(1, "isAppIsInBackground", "exception while checking app in bg", e);
        }
        return status;

    }

    /**
     * Stores the token in the token_preferences file under the token_id key. apply() writes in the
     * background, so a read made right after this call still sees the value in memory. A failure
     * is logged and swallowed.
     */
    private void saveRegistrationToken(String token) {
        try {
            sharedpreferences = getSharedPreferences(getResources().getString(R.string.token_preferences),
                    Context.MODE_PRIVATE);
            editor = sharedpreferences.edit();
            editor.putString(getResources().getString(R.string.token_id), token);
            editor.apply();
            AndroidLogger.log(1, TAG, "Notification Refreshed token saved");
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "exception while saveRegistrationToken", e);
        }
    }

    /**
     * Handles an "alert" push by reading the title and body keys. The alert is stored with the
     * type "transaction" and the current epoch milliseconds as its time, then passed to
     * NotificationService. Keys missing from the payload arrive as null extras.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        String currentTime = Long.valueOf(System.currentTimeMillis()).toString();
        Intent intent = new Intent(this, NotificationService.class);
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        String message, notification_type, title, clickAction;
        title = remoteMessage.getData().get("title");
        message = remoteMessage.getData().get("body");
        notification_type = remoteMessage.getData().get("notification_type");
        // The database row is written before the service starts, so the alert is recorded even if
        // showing it fails.
        databaseHelper.insertTransactionAlert(message, title, currentTime, "transaction");
        clickAction = remoteMessage.getData().get("click_action");

        intent.putExtra("title", title);
        intent.putExtra("content", message);
        intent.putExtra("clickAction", clickAction);
        startService(intent);
    }

    /**
     * Handles an "offer" push, whose text comes from the "message" key rather than "body". The url
     * key is optional. Without it, fileName stays the empty string in the database row and no url
     * or fileName extras are added.
     */
    private void sendOfferNotification(RemoteMessage remoteMessage) {
        String currentTime = Long.valueOf(System.currentTimeMillis()).toString();
        Intent intent = new Intent(this, NotificationService.class);
        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
        String message, notification_type, fileName = "";
        message = remoteMessage.getData().get("message");
        notification_type = remoteMessage.getData().get("notification_type");
        if (remoteMessage.getData().containsKey("url")) {
            String url = remoteMessage.getData().get("url");
            // Derives a file name from the URL alone, because both the content-disposition and the
            // MIME type are passed as null.
            fileName = URLUtil.guessFileName(url, null, null);
            AndroidLogger.log(Log.WARN, TAG, "filename inserted in db is " + fileName);
            AndroidLogger.log(Log.WARN, TAG, "url found is " + url);
            intent.putExtra("fileName", fileName);
            intent.putExtra("url", url);
        }
        databaseHelper.insertOfferAlert(message, fileName, currentTime, "offer");

        intent.putExtra("content", message);
        // This method is only reached when notification_type equals "offer" ignoring case, so
        // clickAction carries that value.
        intent.putExtra("clickAction", notification_type);
        startService(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            AndroidLogger.log(1, TAG, "Notification From: " + remoteMessage.getData());
            if (DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED) {

                // Firebase delivers messages off the main thread, so the toast is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // myRunnable Running on Main Thread
                        AndroidLogger.log(Log.DEBUG, TAG, "Push Notification Received!! ");
                        Toast.makeText(DallelioFCMBroadcastReceiver.this.getApplicationContext(), "Push Notification Received!!", Toast.LENGTH_SHORT).show();
                    }
                });
                AndroidLogger.error(1, TAG, "Push Notification Received!! ");

            }

            // A message with an empty data map, such as one carrying only a notification block, is
            // just logged.
            if (remoteMessage.getData().size() >= 1) {
                if (remoteMessage.getData().get("notification_type").equalsIgnoreCase("alert")) {
                    sendNotification(remoteMessage);
                } else if (remoteMessage.getData().get("notification_type").equalsIgnoreCase("offer")) {
                    sendOfferNotification(remoteMessage);
                } else if (remoteMessage.getData().get("notification_type").equalsIgnoreCase("voip")) {
                    // For voip, only the caller number (cli) and the server timestamp are taken
                    // from the payload.
                    String cli = remoteMessage.getData().get("cli");
                    String server_receivedtime = remoteMessage.getData().get("status_modified_date");
                    AndroidLogger.log(Log.DEBUG, TAG, "push notification from server date :: " + server_receivedtime);
                    AndroidLogger.log(Log.DEBUG, TAG, "remoteMessage from server  :: " + remoteMessage.getData().size());
                    processPushNotification(server_receivedtime, cli);

                }

            } else {
                AndroidLogger.log(1, TAG, "Empty data received");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AndroidLogger.error(1, TAG, "Exception while receiving push notification!!", e);
        }
    }

    @Override
    public void onNewToken(String new_token) {
        // The token is saved even when it equals the one already stored.
        super.onNewToken(new_token);
        try {
            AndroidLogger.log(1, TAG, "push notification Notification Refreshed token received");
            saveRegistrationToken(new_token);
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "exception while onNewToken", e);
        }
    }


    /**
     * Handles a voip push. It decides whether the app is in the foreground or background, then
     * starts StartDallelioService with a matching extra. Every exception is caught and logged, so the
     * caller never sees a failure.
     */
    @SuppressLint("SimpleDateFormat")
    public void processPushNotification(String server_receivedtime, String cli) {
        try {
            // Reads from the app_preferences file. The flag is stored as the string "true" or
            // "false", defaulting to "false".
            SharedPreferences sharedpreference = getSharedPreferences(getResources().getString(R.string.app_preferences),
                    Context.MODE_PRIVATE);
            String isReceivedNotification = sharedpreference.getString(getResources().getString(R.string.received_notification), "false");
            if (isReceivedNotification.equals("true")) {

                AndroidLogger.log(Log.DEBUG, TAG, "Seems like we are processing a notification already");
                // compare cli it's present or not
                String store_cli = sharedpreference.getString(getResources().getString(R.string.missed_call_number), "");
                // When a notification is already being processed and the stored missed-call number
                // matches this caller, the missed-call details are recorded before the new push
                // goes on.
                if (store_cli.equals(cli)) {
                    AndroidLogger.log(Log.WARN, TAG, "Old notification caller and current caller seems same!!");
                    SharedPreferencesHelper.storeMissedCallDetail(DallelioFCMBroadcastReceiver.this);
                }
            }
            Date server_Time = null, cuurentTime;
            // The server time must look like day, abbreviated month name, year, 24-hour time and a
            // zone name. Month names are parsed in English, whatever the device's locale.
            DateFormat serverDate_format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
            // GMT is the zone used when the parsed time is printed on the first log line below.
            serverDate_format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                server_Time = serverDate_format.parse(server_receivedtime);
            } catch (Exception e) {
                e.printStackTrace();
                AndroidLogger.error(1, TAG, "Exception while getting parse time from notification!!", e);
                // The time only feeds the log lines below, so a missing or unreadable one is
                // logged as now.
                server_Time = new Date();
            }

            AndroidLogger.log(Log.DEBUG, TAG, "parse date and time::" + server_Time);
            AndroidLogger.log(Log.DEBUG, TAG, "ConvertTime from server format before setting timezone ::" + serverDate_format.format(server_Time));

            // Changing the zone changes only how the same instant is printed, not server_Time.
            serverDate_format.setTimeZone(TimeZone.getDefault());
            AndroidLogger.log(Log.DEBUG, TAG, "ConvertTime from server format after setting timezone ::" + serverDate_format.format(server_Time));

            DateFormat current_format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");

            cuurentTime = new Date();
            AndroidLogger.log(Log.DEBUG, TAG, "Current date and time before setting timezone:: " + current_format.format(cuurentTime));
            current_format.setTimeZone(TimeZone.getDefault());
            AndroidLogger.log(Log.DEBUG, TAG, "current format after setting timezone ::" + current_format.format(cuurentTime));
            int Old_diffinmilsecond = 0, Oldmins = 0, Oldseconds = 0;
            AndroidLogger.log(Log.DEBUG, TAG, "Default values::" + Old_diffinmilsecond + "   " + Oldmins + "   " + Oldseconds);
            // The age of the push in milliseconds, then split for logging. For 125000 ms, minutes
            // are 125000/60000 = 2 and 2 % 60 = 2, and seconds are 125 % 60 = 5. Because of the %
            // 60, 3725000 ms (1 h 2 min 5 s) also logs as 2 minutes and 5 seconds.
            int diffrenceInMillis = (int) (cuurentTime.getTime() - server_Time.getTime());

            int differenceInMinutes = (diffrenceInMillis / (1000 * 60)) % 60;
            int differenceInSeconds = (diffrenceInMillis / 1000) % 60;

            AndroidLogger.log(Log.DEBUG, TAG, " Difference between server Time and current System Time: " +
                    diffrenceInMillis + " current" + cuurentTime.getTime() + "  Server Time" + server_Time.getTime());
            AndroidLogger.log(Log.DEBUG, TAG, " Difference between server Minutes and current System Minutes: " + differenceInMinutes);
            AndroidLogger.log(Log.DEBUG, TAG, " Difference between server Seconds and current System Seconds: " + differenceInSeconds);

            // Each value falls back to the empty string when absent. They are only used to build a
            // CommunicationManager in the branches that report "Online".
            String ipaddress = sharedpreference.getString(getResources().getString(R.string.otp_api_server_ip), "");
            String opcode = sharedpreference.getString(getResources().getString(R.string.opcode), "");
            String subsid = sharedpreference.getString(getResources().getString(R.string.subscriber_id), "");
            String appCurrentView = DallelioFCMBroadcastReceiver.isAppIsInBackground(this);
            // Set before the branch, so it holds for every path that starts StartDallelioService
            // below.
            InitializePjsipStack.enableCallTimeRegistration = true;
            // isAppIsInBackground only returns these two strings, so one of the cases always runs.
            switch (appCurrentView) {
                case "Background":
                    AndroidLogger.log(Log.DEBUG, TAG, "push notification app in  background opcode getting status ::" + OpcodePresenter.recievedOpcodeDetails);

                    // If opcode details have not been received, the service is started with the
                    // "Background" extra and with startsfrombackground set. Otherwise the app
                    // server is told the subscriber is "Online", and the service is started with
                    // "sipregistration".
                    if (!OpcodePresenter.recievedOpcodeDetails) {
                        AndroidLogger.log(Log.DEBUG, TAG, "push notification app in  background service is not already running ");

                        Intent startservice_Intent = new Intent(this, StartDallelioService.class);
                        // This static flag is set only in this branch, and nothing in this class
                        // clears it.
                        InitializePjsipStack.startsfrombackground = true;
                        startservice_Intent.putExtra("appCurrentViewStatus", appCurrentView);
                        if (DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED) {

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // myRunnable Running on Main Thread
                                    AndroidLogger.log(Log.DEBUG, TAG, "present-bg ");
                                    Toast.makeText(DallelioFCMBroadcastReceiver.this.getApplicationContext(), "present-bg", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // From Android O on, a service started while the app is in the background
                        // must use startForegroundService and then promote itself to the
                        // foreground soon after. Earlier releases use plain startService.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            startService(startservice_Intent);
                        } else {
                            startForegroundService(startservice_Intent);
                        }
                    } else {
                        // Same start sequence as the foreground case below: the status report
                        // comes first, then a service start with "sipregistration".
                        AndroidLogger.log(Log.DEBUG, TAG, "push notification app in  background service is already running ");
                        CommunicationManager communicationManager = new CommunicationManager(ipaddress, opcode, subsid, this);
                        communicationManager.sendStatusToAppServer("Online");
                        Intent startservice_Intent = new Intent(this, StartDallelioService.class);
                        startservice_Intent.putExtra("appCurrentViewStatus", "sipregistration");
                        if (DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED) {

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // myRunnable Running on Main Thread
                                    AndroidLogger.log(Log.DEBUG, TAG, "not present-bg ");
                                    Toast.makeText(DallelioFCMBroadcastReceiver.this.getApplicationContext(), "not present-bg", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            startService(startservice_Intent);
                        } else {
                            startForegroundService(startservice_Intent);
                        }
                    }
                    break;
                case "Foreground":

                    // Recorded in the static field so other code can see that a voip push arrived
                    // while the app was in front.
                    locate = "Foreground";
                    AndroidLogger.log(Log.DEBUG, TAG, "pushnotification app in  foreground ");
                    CommunicationManager communicationManager = new CommunicationManager(ipaddress, opcode, subsid, this);
                    // The status report is sent before the service start, and both happen on this
                    // Firebase worker thread.
                    communicationManager.sendStatusToAppServer("Online");
                    Intent startservice_Intent = new Intent(this, StartDallelioService.class);
                    startservice_Intent.putExtra("appCurrentViewStatus", "sipregistration");
                    if (DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                AndroidLogger.log(Log.DEBUG, TAG, "app in foreground!! ");
                                Toast.makeText(DallelioFCMBroadcastReceiver.this.getApplicationContext(), "app in foreground!!", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        startService(startservice_Intent);
                    } else {
                        startForegroundService(startservice_Intent);
                    }

                    break;
            }
        } catch (Exception e) {
            // Any failure in this method is logged here, and the completion log line after the
            // catch is still written.
            AndroidLogger.error(1, TAG, "exception while processing notification", e);
        }
        AndroidLogger.log(Log.DEBUG, TAG, "process push notification completed!!");

    }

}
