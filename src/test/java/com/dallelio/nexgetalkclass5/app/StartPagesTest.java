/*
 * Robolectric tests for the launch path: the splash screen, the sign-in form in MainActivity and
 * the drawable lookup in ImageDrawable. Signing in, or launching with stored credentials while not
 * logged out, starts StartDallelioService for a foreground launch, opens RootFunction and finishes
 * MainActivity, and assertDialerStarted checks all of that. The sign-in test then runs the started
 * service against a local app server and waits until RootFunction shows the balance the server
 * holds. Preferences are read with literal key names.
 */
package com.dallelio.nexgetalkclass5.app;

import static com.dallelio.nexgetalkclass5.app.restapi.CommunicationManagerTest.startAppServer;
import static com.dallelio.nexgetalkclass5.app.restapi.CommunicationManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelio.sshc5.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Jobs 1, 2 and 15: the splash, the sign-in start and ImageDrawable. */
@RunWith(RobolectricTestRunner.class)
public class StartPagesTest {
    /**
     * Holds the data file for the app server one test starts.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read directly by literal key to see what sign-in wrote.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

    /**
     * Takes the next started service and the next started activity off their queues, so it can
     * only be called once per launch.
     */
    private Intent assertDialerStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StartDallelioService.class.getName(), started.getComponent().getClassName());
        assertEquals("Foreground", started.getStringExtra("appCurrentViewStatus"));
        assertEquals("false", started.getStringExtra("appInstallFromUpdate"));
        assertEquals(RootFunction.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return started;
    }

    @Test
    public void splashOpensMainActivityAfterOneSecondAndIgnoresBack() {
        LaunchScreenActivity splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        // Back is pressed before the delay ends, and the checks below show it neither finishes the
        // splash nor starts anything.
        splash.onBackPressed();
        // At 900 ms nothing has opened; after 200 ms more (1100 ms in all) MainActivity has
        // opened, so the delay lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInStoresCredentialsStartsServiceAndOpensRootFunctionThatShowsTheArrivingDetails() throws Exception {
        // Reset so the service started later fetches the opcode details from the server.
        OpcodePresenter.recievedOpcodeDetails = false;
        // The balance is 25.00 and the currency is USD, and the screen later shows them as "USD
        // 25.00", currency first.
        HttpServer server = startAppServer(folder.newFile(), "opcode.2019.otp_api_server_ip=127.0.0.1:8095\nopcode.2019.sip_server=sip.test\nopcode.2019.show_my_account=true\n"
                + "subscriber.2019.1001.balance=25.00\nsubscriber.2019.1001.currency=USD\n");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((EditText) main.findViewById(R.id.subscriber_id_input)).setText("1001");
            ((EditText) main.findViewById(R.id.password_input)).setText("secret");
            // Clicking sign-in writes the preferences read below; the display name defaults to the
            // subscriber id.
            main.findViewById(R.id.sign_in_button).performClick();
            assertEquals("1001", prefs.getString("subscriber_id", null));
            assertEquals("secret", prefs.getString("password", null));
            assertEquals("1001", prefs.getString("display_name", null));
            assertFalse(prefs.getBoolean("logout_state", true));
            Intent service = assertDialerStarted();
            assertTrue(main.isFinishing());

            RootFunction root = Robolectric.buildActivity(RootFunction.class).setup().get();
            // RootFunction opens with SettingsClass in its container.
            assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof SettingsClass);
            // The balance arrives from the server over HTTP after the service runs, so the test
            // polls until the view exists and has text.
            Robolectric.buildService(StartDallelioService.class, service).create().startCommand(0, 1);
            waitFor(() -> root.findViewById(R.id.call_balance_value_text_view) != null
                    && ((TextView) root.findViewById(R.id.call_balance_value_text_view)).length() > 0);
            assertEquals("USD 25.00", ((TextView) root.findViewById(R.id.call_balance_value_text_view)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void storedCredentialsSkipTheFormUnlessLoggedOut() {
        prefs.edit().putString("subscriber_id", "1001").putString("password", "secret").putBoolean("logout_state", true).commit();
        // Logged out, the form is shown even with stored credentials, and no service starts.
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.sign_in_button));
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("logout_state", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Not logged out, the form is never shown, and the launch goes straight on to the service
        // and RootFunction.
        assertNull(main.findViewById(R.id.sign_in_button));
        assertDialerStarted();
        assertTrue(main.isFinishing());
    }

    @Test
    public void imageDrawableKeyGivesADrawableThatLoadsAndUnknownKeyZero() {
        // A known key gives a drawable resource id that loads as a bitmap; an unknown key gives 0,
        // which is never a valid resource id.
        assertTrue(app.getDrawable(ImageDrawable.getDrawable("Large Icon")) instanceof BitmapDrawable);
        assertEquals(0, ImageDrawable.getDrawable("No Such Key"));
    }
}
