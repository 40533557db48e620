/*
 * Robolectric tests for DallelioFCMBroadcastReceiver, each handing it a push built the way
 * Firebase delivers one. Alert and offer pushes are stored through DatabaseHelper and start
 * NotificationService, and runNotificationService runs that exact intent and then waits for a
 * posted notification. VoIP pushes, when the app's process is not listed as running, start
 * StartDallelioService with a view status chosen by whether opcode details are held. A local app
 * server on 8095 serves the offer image and records subscriber status. A new token is saved in the
 * token preferences.
 */
package com.dallelio.nexgetalkclass5.app.pushnotifications;

import static com.dallelio.nexgetalkclass5.app.restapi.CommunicationManagerTest.startAppServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dallelio.nexgetalkclass5.app.NotificationService;
import com.dallelio.nexgetalkclass5.app.OpcodePresenter;
import com.dallelio.nexgetalkclass5.app.StartDallelioService;
import com.dallelio.nexgetalkclass5.app.callpackage.AccountActivity;
import com.dallelio.nexgetalkclass5.app.callpackage.DisplayNotificationActivity;
import com.dallelio.nexgetalkclass5.app.database.DatabaseHelper;
import com.dallelio.sshc5.R;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import javax.imageio.ImageIO;


/** Pushes handed to the service as Firebase hands them, then NotificationService run from the intent the push started. */
@RunWith(RobolectricTestRunner.class)
public class DallelioFCMBroadcastReceiverTest {
    /**
     * Holds the server's data file and the folder the offer image is served from.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Reset so the first VoIP push sees no opcode details and takes the "Background" path.
        OpcodePresenter.recievedOpcodeDetails = false;
        // The subscriber balance line is all a test needs for the account to be known to the
        // server.
        server = startAppServer(folder.newFile(), "opcode.2019.sip_server=127.0.0.1\nsubscriber.2019.1001.balance=25.00\n");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@gcm");
        // Data comes as key, value pairs; an odd number of arguments makes the index i + 1 run
        // past the end.
        for (int i = 0; i < keysAndValues.length; i += 2)
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        // A new service instance handles each push, through onMessageReceived as Firebase would
        // call it.
        Robolectric.buildService(DallelioFCMBroadcastReceiver.class).create().get().onMessageReceived(message.build());
    }

    private Intent nextStartedService(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Removes the intent from the queue and fails the test if it targets another service.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs NotificationService as the push started it and waits for what it posts (an image arrives on OkHttp's thread). */
    private Notification runNotificationService() throws InterruptedException {
        Robolectric.buildService(NotificationService.class, nextStartedService(NotificationService.class)).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls up to 100 times, 50 ms apart (about 5 seconds); get(0) then throws if nothing was
        // posted.
        for (int i = 0; i < 100 && notifications.size() == 0; i++)
            Thread.sleep(50);
        return notifications.getAllNotifications().get(0);
    }

    @Test
    public void alertStoresTransactionAndNotifiesOpeningItsClickAction() throws Exception {
        push("notification_type", "alert", "title", "Recharge", "body", "USD 5 added", "click_action", "Transaction");
        NotificationRecords row = new DatabaseHelper(app).getAllTransactionAlerts().get(0);
        assertEquals("Recharge: USD 5 added", row.getTitle() + ": " + row.getMessage());
        Notification notification = runNotificationService();
        assertEquals("Recharge", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("USD 5 added", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The click action "Transaction" makes the notification open AccountActivity.
        assertEquals(AccountActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A start without an intent (a sticky restart) posts nothing; an alert without click_action is posted with no target. */
    @Test
    public void alertWithoutClickActionIsNotifiedWithoutTarget() throws Exception {
        // Because this start posts nothing, the notification read below must be the one from the
        // push.
        Robolectric.buildService(NotificationService.class).create().get().onStartCommand(null, 0, 1);
        push("notification_type", "alert", "title", "Recharge", "body", "USD 5 added");
        Notification notification = runNotificationService();
        assertEquals("USD 5 added", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(notification.contentIntent);
    }

    /** The saved file must hold the served bytes: the image is decoded and written from one response. */
    @Test
    public void offerWithUrlStoresFileNameSavesImageAndPostsBigPicture() throws Exception {
        File served = new File(folder.newFolder("images"), "offer.png");
        // An 8 by 8 PNG that the test expects the server to serve at the URL in the push.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", served);
        push("notification_type", "offer", "message", "Half price calls", "url", "http://127.0.0.1:8095/images/offer.png");
        // The stored file name is the last part of the URL, "offer.png".
        assertEquals("offer.png", new DatabaseHelper(app).getAllOfferAlerts().get(0).getFileName());
        Notification notification = runNotificationService();
        // The image is saved under the app's "image" directory with the same name, and its bytes
        // must match the served file exactly.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(app.getDir("image", 0), "offer.png").toPath()));
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Promotion", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // The class and the action are compared as one string, so a failure shows both.
        assertEquals(DisplayNotificationActivity.class.getName() + " Offer Tab", opens.getComponent().getClassName() + " " + opens.getAction());
    }

    @Test
    public void voipInBackgroundStartsServiceOrSendsOnlineAndRegistersWhenOpcodeDetailsHeld() throws Exception {
        // These preferences give the server address, opcode and subscriber that the online status
        // is sent with.
        app.getSharedPreferences(app.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.otp_api_server_ip), "127.0.0.1:8095")
                .putString(app.getString(R.string.opcode), "2019")
                .putString(app.getString(R.string.subscriber_id), "1001").commit();
        // Robolectric lists this app's process in the foreground by default; none is running here.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        // Formatted with the default locale, as a push sent at this moment would carry it.
        String sent = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z").format(new Date());
        push("notification_type", "voip", "cli", "5550100", "status_modified_date", sent);
        // Without opcode details, the push starts the service with "Background".
        assertEquals("Background", nextStartedService(StartDallelioService.class).getStringExtra("appCurrentViewStatus"));

        OpcodePresenter.recievedOpcodeDetails = true;
        push("notification_type", "voip", "cli", "5550100", "status_modified_date", sent);
        // With details held, the push starts the service for SIP registration and reports the
        // subscriber as Online to the server.
        assertEquals("sipregistration", nextStartedService(StartDallelioService.class).getStringExtra("appCurrentViewStatus"));
        String status = "";
        // The status is sent over HTTP and lands at some later time, so the server's status
        // endpoint is polled up to 100 times, 50 ms apart.
        for (int i = 0; i < 100 && !status.contains("Online"); i++) {
            Thread.sleep(50);
            status = new Scanner(new URL("http://127.0.0.1:8095/status?opcode=2019&subscriber=1001").openStream()).nextLine();
        }
        assertEquals("{\"status\":\"Online\"}", status);
    }

    /** The push's date only feeds log lines: a missing one still starts the service, and English month names parse under any locale. */
    @Test
    public void voipWithoutDateStartsServiceAndEnglishDateParsesUnderAnotherLocale() {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        // No date: the service must still start, since the date only feeds log lines.
        push("notification_type", "voip", "cli", "5550100");
        assertEquals("Background", nextStartedService(StartDallelioService.class).getStringExtra("appCurrentViewStatus"));

        // Cleared so the loop below sees only the lines from the French-locale push.
        ShadowLog.clear();
        Locale locale = Locale.getDefault();
        // Under the French default locale the month abbreviations differ, so the date written with
        // English names only parses if the receiver parses in English.
        Locale.setDefault(Locale.FRANCE);
        try {
            push("notification_type", "voip", "cli", "5550100", "status_modified_date",
                    new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).format(new Date()));
        } finally {
            // Restored in finally so a failed push cannot leave later tests in the French locale.
            Locale.setDefault(locale);
        }
        nextStartedService(StartDallelioService.class);
        // Any log line for the receiver's tag that starts with the parse-failure text fails the
        // test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DallelioFCMBroadcastReceiver"))
            assertFalse(item.msg, item.msg.startsWith("Exception while getting parse time"));
    }

    @Test
    public void newTokenIsSaved() {
        // The token is saved under the token_id key in the token preferences.
        Robolectric.buildService(DallelioFCMBroadcastReceiver.class).create().get().onNewToken("token-1");
        assertEquals("token-1", app.getSharedPreferences(app.getString(R.string.token_preferences), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.token_id), null));
    }
}
