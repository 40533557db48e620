package com.dallelio.nexgetalkclass5.app.restapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dallelio.nexgetalkclass5.app.restapi.interfacelistener.CallPackageBalanceListener;
import com.dallelio.nexgetalkclass5.app.restapi.interfacemodel.BalanceSuccessResponseObject;
import com.dallelio.sshc5.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** CommunicationManager against the stand-in app server on 8095, with data written here. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationManagerTest {
    /**
     * Each test gets a fresh folder holding the data file and, for the download test, the images
     * folder, which AppServer looks for beside the data file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        server = startAppServer(folder.newFile(), "opcode.2019.otp_api_server_ip=127.0.0.1:8095\n"
                + "subscriber.2019.1001.balance=25.00\nsubscriber.2019.1001.currency=USD\n");
        store("127.0.0.1:8095", "1001");
    }

    @After
    public void stopServer() {
        // stop(0) frees port 8095 at once, so the next test's startServer can bind the same port
        // again.
        server.stop(0);
    }

    private void store(String serverIp, String subscriberId) {
        // commit() writes the values before it returns, so a CommunicationManager built right
        // after sees them.
        context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.otp_api_server_ip), serverIp)
                .putString(context.getString(R.string.opcode), "2019")
                .putString(context.getString(R.string.subscriber_id), subscriberId).commit();
    }

    /** Writes the data file and starts the stand-in app server on 8095, the port the app's settings name. */
    public static HttpServer startAppServer(File dataFile, String data) throws IOException {
        Files.write(dataFile.toPath(), data.getBytes(StandardCharsets.UTF_8));
        return AppServer.start(8095, dataFile);
    }

    /** Waits for OkHttp's answer, running what it posts to the main thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 100 rounds of 50 ms, about five seconds. On timeout it returns
        // quietly and leaves the failure to the test's assertions.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs the tasks posted to the main looper so far, so callbacks the manager posts
            // there reach the listener during the wait.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void balanceAnswersSuccessOrServerErrorOrUnreachableOnTheMainThread() throws InterruptedException {
        List<String> answers = new ArrayList<>();
        CallPackageBalanceListener listener = new CallPackageBalanceListener() {
            @Override
            public void getBalanceSuccessResponse(BalanceSuccessResponseObject responseObject) {
                // The onMain prefix makes a callback that arrives off the main thread fail the
                // equality checks below.
                answers.add(onMain() + responseObject.getBalanceStringForDialer());
            }

            @Override
            public void getBalanceFailureResponse(String responseCode, String message) {
                answers.add(onMain() + responseCode + " " + message);
            }

            private String onMain() {
                return Looper.myLooper() == Looper.getMainLooper() ? "" : "off the main thread: ";
            }
        };
        new CommunicationManager(context, listener).getCallPackageBalance("CallPackageBalance");
        // Each request is awaited before the preferences change, so the next change cannot race a
        // request still in flight.
        waitFor(() -> answers.size() == 1);
        // Subscriber 9999 has no balance in the data file, so the server answers 404 with "Unknown
        // subscriber 9999".
        store("127.0.0.1:8095", "9999");
        new CommunicationManager(context, listener).getCallPackageBalance("CallPackageBalance");
        waitFor(() -> answers.size() == 2);
        // Port 1 on the local host has no server listening, so the connection fails and the
        // listener gets NO_RESPONSE_CODE with the connection error.
        store("127.0.0.1:1", "1001");
        new CommunicationManager(context, listener).getCallPackageBalance("CallPackageBalance");
        waitFor(() -> answers.size() == 3);

        assertEquals("USD 25.00", answers.get(0));
        assertEquals("404 Unknown subscriber 9999", answers.get(1));
        assertTrue(answers.get(2), answers.get(2).startsWith(CommunicationManager.NO_RESPONSE_CODE + " Failed to connect"));
    }

    private static String status() {
        // The server answers {"status":""} until a status has been posted. If the connection
        // fails, the exception text is returned instead, so waitFor keeps polling rather than
        // throwing.
        try (Scanner scanner = new Scanner(new URL("http://127.0.0.1:8095/status?opcode=2019&subscriber=1001").openStream(), "UTF-8")) {
            return scanner.nextLine();
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Test
    public void sentStatusIsHeldByTheServer() throws InterruptedException {
        new CommunicationManager("127.0.0.1:8095", "2019", "1001", context).sendStatusToAppServer("Exit");
        // Polls until the server has written Exit into its data file and reports it back.
        waitFor(() -> status().contains("Exit"));

        assertEquals("{\"status\":\"Exit\"}", status());
    }

    @Test
    public void downloadHandsTheFileBytesToReadFile() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
        // The image sits in images/ next to the data file, which is where the server resolves
        // /images/ paths.
        Files.write(new File(folder.newFolder("images"), "offer.png").toPath(), image);
        AtomicReference<byte[]> read = new AtomicReference<>();
        new CommunicationManager(context, body -> {
            try {
                read.set(body.bytes());
            } catch (IOException e) {
                // A read error is stored as bytes, so waitFor still stops and the array assertion
                // shows the error text.
                read.set(e.toString().getBytes(StandardCharsets.UTF_8));
            }
        }, "http://127.0.0.1:8095/images/offer.png").downloadImage("DownloadImageApi");
        waitFor(() -> read.get() != null);

        assertArrayEquals(image, read.get());
    }
}
