/*
 * Robolectric tests for the screen shown when the app has no working connection,
 * HandlingWithoutInternetState. setUp signs in with opcode details, starts account registration
 * and keeps the pjsip account that registration creates. The tests then feed registration answers
 * to that account through onRegState, or post messages to the screen's static handler, and read
 * the please_turn_on text after running the main looper. They also press the screen's buttons and
 * send connectivity broadcasts, then check which activity opens next and whether the screen
 * finishes.
 */
package com.dallelio.nexgetalkclass5.app;

import static com.dallelio.nexgetalkclass5.app.StartDallelioServiceTest.prefs;
import static com.dallelio.nexgetalkclass5.app.StartDallelioServiceTest.reg;
import static com.dallelio.nexgetalkclass5.app.StartDallelioServiceTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.dallelio.sshc5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Status codes reach the screen from the account's registration answers. */
@RunWith(RobolectricTestRunner.class)
public class NoInternetScreenTest {
    /**
     * Robolectric's application for this test, used for system services and for reading the queue
     * of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;

    @Before
    public void setUp() {
        // Stores credentials plus a SIP server and app server address, so the registration started
        // on the next line has a server to use.
        signIn(true);
        new SIPRegistrationModel(app).startAccountRegistration();
        // Read only after registration starts, because signIn set InitializePjsipStack.account to
        // null.
        account = InitializePjsipStack.account;
    }

    private static String text(Activity screen) {
        // Runs the messages posted to the main looper, so the text read below reflects the latest
        // answer and not the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(R.id.please_turn_on)).getText().toString();
    }

    private String nextActivity() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity started, and it throws if nothing was started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registrationAnswersChangeTheTextAndOkOpensRootFunction() {
        HandlingWithoutInternetState screen = Robolectric.buildActivity(HandlingWithoutInternetState.class).setup().get();
        // Request timeout and internal server error both report an unreachable server, and the
        // expected strings differ only in their trailing dots; forbidden asks the user to check
        // credentials.
        account.onRegState(reg(pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT));
        assertEquals("Unable to reach home server", text(screen));
        account.onRegState(reg(pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR));
        assertEquals("Unable to reach home server..", text(screen));
        account.onRegState(reg(pjsip_status_code.PJSIP_SC_FORBIDDEN));
        assertEquals("Check credentials..", text(screen));
        // The test sends message 4006 straight to the static handler that the screen set while it
        // was built; signIn had cleared it first.
        HandlingWithoutInternetState.handler_.sendEmptyMessage(4006);
        assertEquals("Please connect to your home network..", text(screen));

        // A successful registration shows the reconnected text, opens RootFunction and finishes
        // this screen.
        account.onRegState(reg(pjsip_status_code.PJSIP_SC_OK));
        assertEquals("Connected back to server...", text(screen));
        assertEquals(RootFunction.class.getName(), nextActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buttonsAndRegainedNetworkRouteOn() {
        HandlingWithoutInternetState screen = Robolectric.buildActivity(HandlingWithoutInternetState.class).setup().get();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Wi-Fi is switched off first, so the assertion after enableWIFI can only pass if that
        // button turned it back on.
        wifi.setWifiEnabled(false);
        screen.enableWIFI(null);
        assertTrue(wifi.isWifiEnabled());

        // The reconnect button makes the second register request, after the one made in setUp, and
        // leaves the screen open.
        screen.reconnectMethod(null);
        assertEquals(2, account.registerRequests);
        assertFalse(screen.isFinishing());

        // With every preference cleared, the connectivity broadcast is expected to open
        // MainActivity and finish this screen.
        prefs().clear().commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lostNetworkOnMyAccountOpensTheScreenWithItsMessage() {
        // The flag is set before RootFunction starts, so a lost connection while that screen is up
        // opens the no-internet screen.
        prefs().putBoolean(app.getString(R.string.show_my_account), true).commit();
        Robolectric.buildActivity(RootFunction.class).setup();
        // A null active network stands for no connection when the broadcast below is handled.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is built from the captured intent, so it gets the extras RootFunction put on
        // it and shows the message they carry.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("No internet connection",
                text(Robolectric.buildActivity(HandlingWithoutInternetState.class, intent).setup().get()));
    }
}
