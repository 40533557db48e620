package com.dallelio.nexgetalkclass5.app;

import static com.dallelio.nexgetalkclass5.app.restapi.CommunicationManagerTest.startAppServer;
import static com.dallelio.nexgetalkclass5.app.restapi.CommunicationManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallelio.sshc5.R;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

/** My Account, hosted by RootFunction, asks the stand-in app server on 8095 for the balance. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountBalanceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        // Only subscriber 1002 gets a balance (3.50) and a currency (EUR), so the server doesn't
        // know any other subscriber.
        server = startAppServer(folder.newFile(), "opcode.2019.show_my_account=true\n"
                + "subscriber.2019.1002.balance=3.50\nsubscriber.2019.1002.currency=EUR\n");
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next one can bind port 8095 again.
        server.stop(0);
    }

    private RootFunction startMyAccount(String subscriberId) {
        context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.otp_api_server_ip), "127.0.0.1:8095")
                .putString(context.getString(R.string.opcode), "2019")
                .putString(context.getString(R.string.subscriber_id), subscriberId)
                .putBoolean(context.getString(R.string.show_my_account), true).commit();
        return Robolectric.buildActivity(RootFunction.class).setup().get();
    }

    @Test
    public void showsTheSubscribersBalance() throws InterruptedException {
        TextView balance = startMyAccount("1002").findViewById(R.id.call_balance_value_text_view);
        // The text stays empty until the posted answer has run, so the test waits for it rather
        // than asserting right after setup.
        waitFor(() -> balance.getText().length() > 0);

        // "EUR 3.50" is the currency, a space, then the balance, as BalanceSuccessResponseObject
        // joins them.
        assertEquals("EUR 3.50", balance.getText().toString());
    }

    @Test
    public void unknownSubscriberEndsInTheFailureAlertWithTheProgressBarGone() throws InterruptedException {
        RootFunction activity = startMyAccount("9999");
        // 9999 isn't in the file; the alert's title and message are the code and message from the
        // server's error answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("404", shadowOf(alert).getTitle().toString());
        assertEquals("Unknown subscriber 9999", shadowOf(alert).getMessage().toString());
        // The progress bar has to be hidden on the failure path too, not only after a balance
        // arrives.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}
