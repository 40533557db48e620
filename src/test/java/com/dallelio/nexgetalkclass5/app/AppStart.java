/*
 * Runs the app end to end under Robolectric, with AppServer answering on port 8095 from a copy of
 * the shipped properties file. Each launch builds LaunchScreenActivity from a launcher intent.
 * Then, for 30 steps, it advances the main looper, gives network threads real time, runs every
 * service the app asked to start and builds the next activity it asked for. A visible sign-in form
 * is filled from the system properties subscriber and password (1001 and secret by default) and
 * submitted. Every screen built, and the last one once more, is printed as its visible texts.
 */
package com.dallelio.nexgetalkclass5.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.sshc5.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import appserver.AppServer;

/**
 * Starts the app with Robolectric as its host (not part of the test run; see README): the stand-in
 * app server on 8095, LaunchScreenActivity from the launcher, the main looper, and each activity
 * and service the app starts. Types the sign-in as the user would, and prints every screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Path data = Files.createTempDirectory("appserver");
        Path shipped = Paths.get("stubs/server/appserver");
        // The server is given a copy inside a fresh temporary directory, not the file under
        // stubs/server/appserver.
        Files.copy(shipped.resolve("appserver-data.properties"), data.resolve("appserver-data.properties"));
        HttpServer server = AppServer.start(8095, data.resolve("appserver-data.properties").toFile());
        try {
            launch();
            // The user opens the app again: signed in, with the opcode details the first run fetched.
            launch();
        } finally {
            // stop(0) in finally frees port 8095 at once, even when a launch throws.
            server.stop(0);
        }
    }

    private static void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(LaunchScreenActivity.class, launcher).setup().get();
        print(screen);
        for (int step = 0; step < 30; step++) {
            // Each step moves the looper's clock 250 ms ahead to run delayed tasks, while the real
            // 50 ms sleep lets OkHttp threads finish and post their answers; 30 steps add up to
            // 7.5 s of looper time.
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            // Robolectric only records service starts, so each one is created and given one start
            // command here; the loop drains every start queued so far.
            for (Intent service; (service = host.getNextStartedService()) != null; ) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            // At most one activity is opened per step; any other started activity waits for a
            // later step.
            Intent next = host.getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                print(screen);
                View form = screen.findViewById(R.id.subscriber_id_input);
                // isShown() skips a screen where the form exists but is hidden, so typing and
                // clicking happen only on a visible form.
                if (form != null && form.isShown()) {
                    ((TextView) form).setText(System.getProperty("subscriber", "1001"));
                    ((TextView) screen.findViewById(R.id.password_input)).setText(System.getProperty("password", "secret"));
                    System.out.println("(signing in)");
                    screen.findViewById(R.id.sign_in_button).performClick();
                }
            }
        }
        print(screen);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, and a view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
