/*
 * Posts a high-priority incoming-call notification each time the service is started on Android 8
 * or later. onStartCommand passes the start intent to createCallNotification, which registers the
 * ringing channel, builds three pending intents from that intent's extras through
 * incomingCallIntent, looks up the caller's name and photo, rounds the photo with getCircleBitmap
 * and posts the result under notification id 2. Android 8 and 9 use the compat builder, while
 * Android 10 and later use the framework builder with bubble metadata. Failures while building are
 * logged and swallowed, and the service asks to be recreated if killed.
 */
package com.dallelio.nexgetalkclass5.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.dallelio.nexgetalkclass5.app.callpage.IncomingCallActivity;
import com.dallelio.nexgetalkclass5.app.contactbookhelper.ContactInfo;
import com.dallelio.nexgetalkclass5.app.contactbookhelper.ContactInfoHelper;
import com.dallelio.sshc5.R;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

import utility.AndroidLogger;

public class IncomingCallService extends Service {

    private String TAG = IncomingCallService.class.getSimpleName();

    /**
     * Set to the application context inside createCallNotification and used there to resolve the
     * accent colour, so it is null until the first notification is built.
     */
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidLogger.log(Log.WARN, TAG, "Incoming Call Service, On create executed");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface, so the service works only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            AndroidLogger.log(Log.WARN, TAG, "onStartCommand in IncomingCallService started");

            // Below Android 8 nothing is posted, and the service still returns START_STICKY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    createCallNotification(intent);
                } catch (Exception e) {
                    AndroidLogger.log(Log.WARN, TAG, "Exception while creating notification" + e);
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            AndroidLogger.log(Log.WARN, TAG, "Exception in call service" + e);
        }

        // START_STICKY asks the system to recreate the service after it is killed, and such a
        // restart delivers a null intent rather than the original one.
        return START_STICKY;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createCallNotification(Intent intent) {

        int importance = NotificationManager.IMPORTANCE_HIGH;

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

        // The pattern alternates wait and vibrate durations in milliseconds: wait 1 s, vibrate 1
        // s, pause 1 s, vibrate 1 s, pause 1 s, about five seconds with no repeat.
        long[] pattern = {1000, 1000, 1000, 1000, 1000};

        // Ringtone usage makes the channel sound follow ringtone routing and volume instead of
        // ordinary notification volume.
        AudioAttributes att = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();

        // Both builders post to this channel id. Once a channel exists, creating it again with the
        // same id leaves its sound, vibration and light settings as first created, so changing
        // them here affects only fresh installs.
        NotificationChannel channel = new NotificationChannel("VOIP_Incoming_call_channel",
                "Call Service",
                importance);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(soundUri, att);
        channel.enableLights(true);
        channel.shouldShowLights();
        channel.setVibrationPattern(pattern);
        channel.enableVibration(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Bubble settings on a channel exist from Android 10 on
            channel.canBubble();
            channel.setAllowBubbles(true);
        }

        context = getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        AndroidLogger.log(Log.WARN, TAG, "Notification Channel for IncomingCallService created");


        // The distinct request codes 0, 1 and 2 keep the three pending intents separate.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so each carries the latest
        // caller's number.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0,
                incomingCallIntent(0, intent),
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent answerCallintent = PendingIntent.getBroadcast(this, 1,
                incomingCallIntent(1, intent),
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent hangoveCallintent = PendingIntent.getBroadcast(this,
                2,
                incomingCallIntent(2, intent),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification callservingNotification = null;


        // The caller is looked up by remotePartyNumber, and a null or empty name is shown as
        // "Unknown".
        ContactInfo contactInfo = ContactInfoHelper.getInstance().getContactDetails(this, intent.getStringExtra("remotePartyNumber"));
        String contactName = contactInfo.getName();
        if (contactName == null || contactName.equals("")) {
            contactName = "Unknown";
        }
        String contactImageFileUri = contactInfo.getPhotoUri();
        BitmapDrawable bitmapDrawable = null;
        // The marker "noPhotoURI", or a photo that can't be read, selects the bundled placeholder
        // image.
        if (!contactImageFileUri.equalsIgnoreCase("noPhotoURI")) {
            // Try-with-resources closes the stream. Only IOException is caught here, so other
            // failures reach the catch in onStartCommand.
            try (InputStream photoStream = getContentResolver().openInputStream(Uri.parse(contactImageFileUri))) {
                Drawable imageDrawable = Drawable.createFromStream(photoStream, contactImageFileUri);
                bitmapDrawable = (BitmapDrawable) imageDrawable;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null drawable covers the marker case, an unreadable stream, and a stream that
        // Drawable.createFromStream could not decode.
        if (bitmapDrawable == null) {
            bitmapDrawable = (BitmapDrawable) getDrawable(R.drawable.unknown_contact);
        }

        NotificationCompat.Action answerAction = new NotificationCompat.Action.Builder(0, "Answer", answerCallintent).build();
        NotificationCompat.Action declineAction = new NotificationCompat.Action.Builder(0, "Decline", hangoveCallintent).build();

        // On Android 8 and 9 the channel's sound, vibration and importance take precedence over
        // the defaults, sound, vibrate and priority set on the notification below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            AndroidLogger.log(Log.WARN, TAG, "entered in version P");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "VOIP_Incoming_call_channel");

            builder.setLargeIcon(getCircleBitmap(bitmapDrawable.getBitmap()));
            builder.setOngoing(true);
            // getColor returns a colour resource id, and ContextCompat turns it into the ARGB
            // value the builder expects.
            builder.setColor(ContextCompat.getColor(context, getColor()));

            builder.setContentTitle(contactName);
            builder.setContentText("Incoming call from " + intent.getStringExtra("remotePartyNumber"));
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
            builder.setFullScreenIntent(pendingIntent, true);
            builder.setSmallIcon(ImageDrawable.getDrawable("Notification Icon"));
            builder.setAutoCancel(false);
            builder.setContentIntent(pendingIntent);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            builder.setVibrate(pattern);
            builder.setCategory(NotificationCompat.CATEGORY_CALL);
            builder.addAction(answerAction);
            builder.addAction(declineAction);
            builder.setPriority(Notification.PRIORITY_HIGH);
            callservingNotification = builder.build();
            // Id 2 is also used by the Android 10 branch, so posting for a new call replaces any
            // call notification already shown.
            manager.notify(2, callservingNotification);


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            AndroidLogger.log(Log.WARN, TAG, "entered android Q");

            // The bubble opens the same call-screen pending intent as a tap on the notification.
            Notification.BubbleMetadata bubbleData =
                    new Notification.BubbleMetadata.Builder()
                            .setIcon(Icon.createWithResource(this, ImageDrawable.getDrawable("Notification Icon")))
                            .setIntent(pendingIntent)
                            .build();

            Person chatBot = new Person.Builder()
                    .setBot(true)
                    .setName("BubbleBot")
                    .setImportant(true)
                    .build();

            callservingNotification =
                    new Notification.Builder(this, "VOIP_Incoming_call_channel")
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(getCircleBitmap(bitmapDrawable.getBitmap()))
                            .setOngoing(true)
                            .setColor(ContextCompat.getColor(context, getColor()))
                            .setContentTitle(contactName)
                            .setContentText("Incoming call from " + intent.getStringExtra("remotePartyNumber"))
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)

                            .setFullScreenIntent(pendingIntent, true)
                            .setSmallIcon(ImageDrawable.getDrawable("Notification Icon"))
                            .setAutoCancel(false)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
                            .setVibrate(pattern)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setCategory(Notification.CATEGORY_CALL)
                            .addAction(0, "Answer", answerCallintent)
                            .addAction(0, "Cancel", hangoveCallintent)
                            .setBubbleMetadata(bubbleData)
                            .addPerson(chatBot)
                            .build();

            manager.notify(2, callservingNotification);
        }

        AndroidLogger.log(Log.WARN, TAG, "Incoming Call service is started");

    }

    /**
     * Clips the photo to the largest ellipse that fits its bounds, so square input becomes a
     * circle. For a 100 by 100 bitmap, the corners outside the radius-50 circle stay fully
     * transparent in the returned copy.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap){
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent black leaves every pixel outside the oval with zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // With SRC_IN, the photo is drawn only where the oval left opaque pixels, taking its own
        // colours, so the red fill never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Returns a resource id, not a colour value, and callers must resolve it.
     */
    private int getColor() {
        return R.color.ssh_blue_color;
    }


    // requestCode 0 opens the call screen, 1 answers and 2 declines via broadcast
    private Intent incomingCallIntent(int requestCode, Intent intent) {

        // Request code 0 targets IncomingCallActivity. Any other code targets
        // IncomingCallBroadcast, and only 1 and 2 add a Response extra.
        Intent callingIntent;
        if (requestCode == 0) {
            callingIntent = new Intent(this, IncomingCallActivity.class);
        } else {
            callingIntent = new Intent(this, IncomingCallBroadcast.class);
            if (requestCode == 2)
                callingIntent.putExtra("Response", "cancel");
            if (requestCode == 1)
                callingIntent.putExtra("Response", "answer");
        }

        // These four extras are always copied, so one missing from the start intent arrives as a
        // null string extra.
        callingIntent.putExtra("Contact Photo URI String",intent.getStringExtra("Contact Photo URI String"));
        callingIntent.putExtra("Its Incoming Call",intent.getStringExtra("Its Incoming Call"));
        callingIntent.putExtra("remotePartyNumber",intent.getStringExtra("remotePartyNumber"));
        callingIntent.putExtra("remotePartyName",intent.getStringExtra("remotePartyName"));

        // Copied only when present, so receivers can use hasExtra to tell whether a primary callee
        // was given.
        if(intent.hasExtra("Primary Callee Number"))
        callingIntent.putExtra("Primary Callee Number",intent.getStringExtra("Primary Callee Number"));
        return callingIntent;
    }
}
