/*
 * Turns each start intent into one posted notification on the "Dialer_Message_channel" channel.
 * onStartCommand picks a tap target and accent colour from the "clickAction" extra and a title
 * from the "title" extra. It then either builds the notification at once or, when a "fileName"
 * extra is present, asks CommunicationManager to download the image at the "url" extra. The
 * download result arrives in readFile, which saves the file under the app's private "image"
 * directory, decodes it and posts a big-picture notification. receivedIntent is the state shared
 * between these two steps.
 */
package com.dallelio.nexgetalkclass5.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dallelio.nexgetalkclass5.app.callpackage.AccountActivity;
import com.dallelio.nexgetalkclass5.app.callpackage.DisplayNotificationActivity;
import com.dallelio.nexgetalkclass5.app.restapi.CommunicationManager;
import com.dallelio.nexgetalkclass5.app.restapi.interfacelistener.DownloadImageListener;
import com.dallelio.sshc5.R;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import utility.AndroidLogger;

public class NotificationService extends Service implements DownloadImageListener {
    private String TAG = NotificationService.class.getSimpleName();
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notification;
    private Uri defaultMessageToneUri;
    /**
     * Intent of the latest start. readFile reads "fileName" and "content" from it, so whichever
     * start ran last decides what a finishing download shows.
     */
    private Intent receivedIntent;



    public NotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart below Android O brings no intent, so there is nothing to post.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        defaultMessageToneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        /*Message Notification Channel settings*/
        String messageAlertChannelId = "Dialer_Message_channel";
        notificationManager = null;
        // Kept so readFile can still reach the extras once the image download answers.
        receivedIntent = intent;
        AudioAttributes audioAttributes = null;
        // From API 26, where the channel below is built, this branch has always run, so the
        // channel never receives null attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        }

        int notificationColor = 0;
        Intent notificationIntent = null;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        /*Only when using notification Channel*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // The same id string is passed to the builder in createNotification; both must stay
            // equal so notifications land in this channel.
            NotificationChannel messageNotificationChannel = new NotificationChannel(messageAlertChannelId, "Message Alert", NotificationManager.IMPORTANCE_HIGH);
            /*Setting lock screen visibility*/
            messageNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            /*Setting badge icon for notification*/
            messageNotificationChannel.setShowBadge(true);
            messageNotificationChannel.setSound(defaultMessageToneUri, audioAttributes);
            /*Create channel using notification manager*/
            notificationManager.createNotificationChannel(messageNotificationChannel);


        }
        // The two if chains are independent: "Transaction" and "Dialpad/recharge" also set a
        // colour, while "offer" and "alert" set only the target. Any other value, or none, leaves
        // the colour at 0 and the notification without a target.
        if("Transaction".equalsIgnoreCase(intent.getStringExtra("clickAction"))){
           notificationIntent = new Intent(NotificationService.this, AccountActivity.class);
            notificationColor = getResources().getColor(R.color.green);
        }else if("Dialpad/recharge".equalsIgnoreCase(intent.getStringExtra("clickAction"))) {
            notificationIntent = new Intent(NotificationService.this, RootFunction.class);
            notificationColor = getResources().getColor(R.color.htl_red);

        }
        if("offer".equalsIgnoreCase(intent.getStringExtra("clickAction"))){
            notificationIntent = new Intent(NotificationService.this, DisplayNotificationActivity.class);
        }else if("alert".equalsIgnoreCase(intent.getStringExtra("clickAction"))){
            notificationIntent = new Intent(NotificationService.this, AccountActivity.class);
        }

        /*Result intent*/
        PendingIntent resultIntent = notificationIntent == null ? null : PendingIntent.getActivity(NotificationService.this, 0, notificationIntent, 0);
        // hasExtra decides, so a "title" extra that is present replaces the "Promotion" default
        // even when it is empty.
        String title = "";
                if(intent.hasExtra("title"))
                title = intent.getStringExtra("title");
                else
          title = "Promotion";
            // Without "fileName" the notification is posted now with the colour and target picked
            // above. With it, posting waits for readFile, which uses its own title, colour and
            // target instead.
            if(!intent.hasExtra("fileName")) {
                createNotification(title, intent, resultIntent, notificationColor, null);
            }else{
                // The third argument is the image address; this service is the listener, so the
                // result comes back through readFile.
                CommunicationManager communicationManager  = new CommunicationManager(NotificationService.this, NotificationService.this,intent.getStringExtra("url"));
                communicationManager.downloadImage("DownloadImageApi");
            }


        // Below Android O a killed service is asked to restart, and such a restart arrives with a
        // null intent, which the check at the top ends. From O on no restart is requested.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? START_STICKY : START_NOT_STICKY;
    }



    /*
     *building a notification and posting it using notification manager
     * */
    private void createNotification(String title, Intent intent, PendingIntent resultIntent, int ledColor,Bitmap iconLarge) {

        notification = new NotificationCompat.Builder(NotificationService.this, "Dialer_Message_channel");
        notification.setContentTitle(title);//setting title from the link intent
        notification.setContentText(intent.getStringExtra("content"));
        notification.setContentIntent(resultIntent);
        notification.setColor(ledColor);
        notification.setSmallIcon(setSmallIcon());
        notification.setLargeIcon(setLargeIcon());
        // The big-text style shows the whole "content" extra when expanded; it is replaced below
        // when a downloaded picture exists.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(intent.getStringExtra("content"));
        notification.setStyle(bigTextStyle);
        notification.setSound(defaultMessageToneUri);
        notification.setDefaults(Notification.DEFAULT_ALL);
        notification.setContentIntent(resultIntent);
        notification.setAutoCancel(true);
        notification.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        notification.setPriority(Notification.PRIORITY_HIGH);
        // Only the readFile path can pass a bitmap here; the direct path in onStartCommand always
        // passes null.
        if(iconLarge!=null)
        {
            AndroidLogger.log(Log.WARN,TAG,"BITMAP NOT NULL");
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(iconLarge);
            notification.setStyle(bigPictureStyle);
        }else{
            AndroidLogger.log(Log.WARN,TAG,"BITMAP  NULL");
        }
        generateNotification();
    }

    /*
     * generate a notification using notification manager
     * */
    private void generateNotification() {
        // Seconds since the epoch, folded into int range, serve as the id; for example
        // 5,000,000,000 ms gives 5,000,000. Two notifications posted within the same second share
        // an id, so the later one replaces the earlier.
        int notificationId = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
        notificationManager.notify(notificationId, notification.build());
    }


    /*Getting large icon*/
    private Bitmap setLargeIcon() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            return BitmapFactory.decodeResource(getResources(), 0);

        } else {
            return BitmapFactory.decodeResource(getResources(), ImageDrawable.getDrawable("Large Icon"));
        }

    }

    /*Getting Small icon*/
    private int setSmallIcon() {
        // Only API 21 and API 23 exactly take this branch; API 22 and API 24 and above get the
        // "Money" drawable.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            return ImageDrawable.getDrawable("Notification Icon");
        } else {
            return ImageDrawable.getDrawable("Money");
        }
    }
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling directory whose name merely starts with the
            // same text from matching. Canonical paths resolve "..", so a fileName such as "../x"
            // resolves outside the directory and yields false.
            String directoryPath = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(directoryPath);
        } catch (IOException e) {
            e.printStackTrace();
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    private boolean writeResponseBodyToDisk(ResponseBody body,File fileDrawable) {
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Copies in 4 KB chunks until read reports -1 at end of stream; the running total
                // is only logged.
                byte[] fileReader = new byte[4096];
                long fileSizeDownloaded = 0;
                AndroidLogger.log(Log.WARN,TAG,"File path"+fileDrawable);
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(fileDrawable);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                }
                AndroidLogger.log(Log.WARN,TAG,"file download: " + fileSizeDownloaded );
                outputStream.flush();
                // The finally block still runs after this return; if a close throws, the outer
                // catch turns the result into false.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void readFile(ResponseBody response) {

        AndroidLogger.log(Log.WARN, TAG,"entered readfile");
        String title = "Promotion";
        Intent intent;
        // getDir creates the directory when needed, so the mkdirs check below normally finds it
        // already there.
        File path = getDir("image",MODE_PRIVATE);
        String fileName = receivedIntent.getStringExtra("fileName");
        if(!path.exists()){
            path.mkdirs();
        }
        File iconFile = new File(path,fileName);
        // The write only happens for a name that resolves inside the directory, and the result of
        // the write is only logged.
        if (isInsideDirectory(path, iconFile) && writeResponseBodyToDisk(response,iconFile)) {
            AndroidLogger.log(Log.WARN, TAG, "Successfully downloaded image file" +fileName+ "  in"+iconFile);
        }
        // decodeFile returns null when the file is missing or is not a decodable image, and
        // createNotification then posts without a big picture.
        Bitmap iconLarge = BitmapFactory.decodeFile(iconFile.getPath());
        intent = new Intent(NotificationService.this,DisplayNotificationActivity.class);
        intent.setAction("Offer Tab");
        PendingIntent pendingIntent = PendingIntent.getActivity(NotificationService.this,0,intent,0);
        // This path always uses "Promotion", green and DisplayNotificationActivity, so the title,
        // colour and target from onStartCommand do not apply here. The text still comes from the
        // "content" extra of receivedIntent.
        createNotification(title, receivedIntent, pendingIntent, getResources().getColor(R.color.green), iconLarge);
    }
}
