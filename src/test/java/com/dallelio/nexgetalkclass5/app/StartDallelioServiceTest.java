/*
 * Robolectric tests for StartDallelioService, the service that registers the stored SIP account,
 * fetches opcode details and reacts to VoIP pushes and task removal. Each test runs against a
 * local HTTP app server that answers from a temporary key=value file, and a test can rewrite that
 * file or read it to see what the app wrote. The static helpers s, prefs, signIn, reg and uri are
 * shared with other tests in the package. signIn must run before a test starts the service,
 * because it resets the static pjsip and opcode state and stores the credentials the service
 * reads. start builds the service, calls onStartCommand and then runs the main looper, so work
 * posted during the start is done before the test asserts.
 */
package com.dallelio.nexgetalkclass5.app;

import static com.dallelio.nexgetalkclass5.app.restapi.CommunicationManagerTest.startAppServer;
import static com.dallelio.nexgetalkclass5.app.restapi.CommunicationManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dallelio.nexgetalkclass5.app.pushnotifications.DallelioFCMBroadcastReceiver;
import com.dallelio.sshc5.R;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/** Jobs 3, 4, 5 and 7; the stand-in app server on 8095 is the opcode and app server. */
@RunWith(RobolectricTestRunner.class)
public class StartDallelioServiceTest {
    /**
     * Gives each test a new folder for the server's data file; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started before and stopped after every test, so the port is free for the next test.
     */
    private HttpServer server;
    /**
     * The server's data file, read by holds and rewritten by the opcode update test.
     */
    private File data;

    /**
     * Resolves a string resource, which is how preference keys are named throughout.
     */
    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns a new editor each call, so each chain must end in commit for its writes to land.
     */
    static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(s(R.string.app_preferences), Context.MODE_PRIVATE).edit();
    }

    /** Clears the app's static state and signs in as 1001 "Ann", with 2019's opcode details when withOpcode. */
    static void signIn(boolean withOpcode) {
        // Static fields keep their values from the previous test, so each one a test may have set
        // is reset before the new sign-in.
        OpcodePresenter.recievedOpcodeDetails = false;
        SIPRegistrationModel.lastRegStatus = "";
        InitializePjsipStack.account = null;
        InitializePjsipStack.currentCall = null;
        InitializePjsipStack.initializedpjsipstack = false;
        InitializePjsipStack.startsfrombackground = false;
        HandlingWithoutInternetState.handler_ = null;
        // logout_state is stored as false here, so a test that needs the logged-out path has to
        // set it to true again afterwards.
        prefs().putString(s(R.string.subscriber_id), "1001").putString(s(R.string.password), "pw")
                .putString(s(R.string.display_name), "Ann").putBoolean(s(R.string.logout_state), false).commit();
        // Without opcode details the service must fetch them, as
        // opcodeDetailsAreFetchedWhenMissingOrAfterAnUpdate relies on.
        if (withOpcode)
            prefs().putString(s(R.string.opcode), "2019").putString(s(R.string.sip_server), "sip.test")
                    .putString(s(R.string.otp_api_server_ip), "127.0.0.1:8095").commit();
    }

    /**
     * Builds a registration callback argument that carries only a status code, which is all these
     * tests set.
     */
    static OnRegStateParam reg(pjsip_status_code code) {
        OnRegStateParam prm = new OnRegStateParam();
        prm.setCode(code);
        return prm;
    }

    /**
     * Throws if no account has been created, so callers first wait for
     * InitializePjsipStack.account.
     */
    static String uri() {
        return InitializePjsipStack.account.config.getIdUri();
    }

    @Before
    public void startServer() throws Exception {
        data = folder.newFile();
        // Each line is opcode.<code>.<key> or subscriber.<code>.<id>.<key>; for example, opcode
        // 2019 maps to SIP server sip.test and subscriber 1001 has a balance of 1.
        server = startAppServer(data, "opcode.2019.otp_api_server_ip=127.0.0.1:8095\nopcode.2019.sip_server=sip.test\n"
                + "opcode.2019.show_my_account=true\nopcode.2019.show_cdr=true\nopcode.2019.show_voicemail=false\n"
                + "subscriber.2019.1001.balance=1\n");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private StartDallelioService start(Intent intent) {
        // onStartCommand is called directly with start id 1, since buildService(...).create() does
        // not start the service.
        StartDallelioService service = Robolectric.buildService(StartDallelioService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private Intent launch() {
        // The extras a foreground launch carries: the view status "Foreground" and
        // appInstallFromUpdate "false".
        return new Intent().putExtra("appCurrentViewStatus", "Foreground").putExtra("appInstallFromUpdate", "false");
    }

    @Test
    public void normalLaunchRegistersTheStoredAccountUnlessLoggedOut() {
        signIn(true);
        // Logged out, so the launch must not create an account.
        prefs().putBoolean(s(R.string.logout_state), true).commit();
        start(launch());
        assertNull(InitializePjsipStack.account);

        prefs().putBoolean(s(R.string.logout_state), false).commit();
        // The flag is restored in finally so later tests in the same run see false again.
        DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED = true;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Runs the exact intent MainActivity started after it found stored credentials.
            start(shadowOf(app).getNextStartedService());
        } finally {
            DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED = false;
        }
        // The id URI quotes the display name, then gives the subscriber at the SIP server: "Ann"
        // with 1001 at sip.test.
        assertEquals("\"Ann\" <sip:1001@sip.test>", uri());
        assertEquals("pw", InitializePjsipStack.account.config.getSipConfig().getAuthCreds().get(0).getData());
        // signIn(true) already stored the opcode, so the service reports that the details are
        // present.
        assertEquals("opcode details are already present!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opcodeDetailsAreFetchedWhenMissingOrAfterAnUpdate() throws Exception {
        signIn(false);
        start(launch());
        // Registration can only start once the server has answered the opcode fetch, which happens
        // off the test's thread, so the test polls.
        waitFor(() -> InitializePjsipStack.account != null);
        SharedPreferences sp = app.getSharedPreferences(s(R.string.app_preferences), Context.MODE_PRIVATE);
        assertEquals("2019", sp.getString(s(R.string.opcode), ""));
        assertTrue(sp.getBoolean(s(R.string.show_my_account), false));
        assertEquals("true", sp.getString(s(R.string.show_cdr), ""));
        assertEquals("false", sp.getString(s(R.string.show_voicemail), ""));
        assertEquals("\"Ann\" <sip:1001@sip.test>", uri());

        // Changes the server's SIP server to sip2.test; a relaunch marked as an update must fetch
        // the details again even though they are stored.
        Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath())).replace("sip.test", "sip2.test").getBytes());
        start(launch().putExtra("appInstallFromUpdate", "true"));
        waitFor(() -> uri().contains("sip2.test"));
        assertEquals("\"Ann\" <sip:1001@sip2.test>", uri());
    }

    private Intent voipPush() {
        // Delivers a VoIP push from caller 2002; the receiver answers by starting a service, and
        // that intent is returned.
        Robolectric.buildService(DallelioFCMBroadcastReceiver.class).create().get().onMessageReceived(new RemoteMessage.Builder("x@gcm")
                .addData("notification_type", "voip").addData("cli", "2002").addData("status_modified_date", "01 Jan 2024 10:00:00 GMT").build());
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void backgroundVoipPushStartsTheStackThenRegistersAgainOnlyWhenNotOk() {
        signIn(true);
        // An empty process list makes the app look not running, so the push takes the background
        // path.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
        start(voipPush());
        Account account = InitializePjsipStack.account;
        assertEquals("\"Ann\" <sip:1001@sip.test>", uri());

        // After an OK answer a further push must not register again, so the count stays at 1.
        account.onRegState(reg(pjsip_status_code.PJSIP_SC_OK));
        start(voipPush());
        assertEquals(1, account.registerRequests);
        // After a failed answer the next push registers again, and the count reaches 2.
        account.onRegState(reg(pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT));
        start(voipPush());
        assertEquals(2, account.registerRequests);
    }

    @Test
    public void taskRemovalDeclinesTheCallDeletesTheAccountAndSendsExit() throws Exception {
        signIn(true);
        StartDallelioService service = start(launch());
        Account account = InitializePjsipStack.account;
        // An incoming INVITE from 2002 becomes InitializePjsipStack.currentCall, which removing
        // the task must decline.
        account.onIncomingCall(IncomingCallTest.invite("2002"));
        Call call = InitializePjsipStack.currentCall;
        service.onTaskRemoved(null);

        // Removing the task declines the ringing call, deletes the account, clears the static
        // reference and tells the server the subscriber exited.
        assertEquals(pjsip_status_code.PJSIP_SC_DECLINE, call.hungUpWith);
        assertTrue(account.deleted);
        assertNull(InitializePjsipStack.account);
        // The Exit status reaches the data file through an HTTP call, so the test waits for it
        // before the final check.
        waitFor(() -> holds("subscriber.2019.1001.status=Exit"));
        assertTrue(holds("subscriber.2019.1001.status=Exit"));
    }

    private boolean holds(String line) {
        try {
            return new String(Files.readAllBytes(data.toPath())).contains(line);
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void dialerSupportServiceRunsInTheForeground() {
        // RootFunction starts DialerSupportService, and the test builds it from that intent.
        Robolectric.buildActivity(RootFunction.class).setup();
        DialerSupportService service = Robolectric.buildService(DialerSupportService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Tapping the service's foreground notification must open LaunchScreenActivity.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(LaunchScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
