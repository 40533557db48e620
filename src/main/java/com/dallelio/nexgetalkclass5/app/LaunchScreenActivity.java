/*
 * Shows a full-screen splash with a loading indicator, then after one second sets the splash
 * background again, opens MainActivity and finishes itself. onCreate builds the screen and posts
 * both steps on one main-thread handler, onDestroy drops whatever is still pending, and back
 * presses are ignored, so the delayed hand-off is the only way forward.
 */
package com.dallelio.nexgetalkclass5.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dallelio.sshc5.R;
import com.wang.avi.AVLoadingIndicatorView;

import utility.AndroidLogger;
import utility.FontConverter;

public class LaunchScreenActivity extends Activity {

    private static final String TAG = LaunchScreenActivity.class.getSimpleName();
    /**
     * Created without a looper argument, the handler binds to the thread that constructs the
     * activity, the main thread, so the posted steps may touch views.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Called only for its initialisation side effect, and the instance is not kept.
        FirebaseAnalytics.getInstance(this);

        // When the launcher starts this activity on top of a task that is already running,
        // finishing at once returns the user to that task instead of restarting the app behind a
        // second splash.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        try {
            // Window features must be requested before setContentView, so this order is required.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_launcherscreen);
            RelativeLayout relativeLayout = findViewById(R.id.launcher_layout);


            AVLoadingIndicatorView avl = this.findViewById(R.id.avi);
            ImageView image = this.findViewById(R.id.received_launcher_client_image_logo);


            image.setImageResource(0);
            image.setVisibility(View.GONE);

            avl.setIndicatorColor(getResources().getColor(R.color.white));
            avl.setVisibility(View.INVISIBLE);
            // This second call wins, so the indicator is drawn in colorPrimary, not white.
            avl.setIndicatorColor(getResources().getColor(R.color.colorPrimary));
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
            relativeLayout.setBackground(getApplicationContext().getResources().getDrawable(ImageDrawable.getDrawable("Splash")));

            TextView text = this.findViewById(R.id.launcher_logo_text);
            FontConverter.convertFontForCityCom(getApplicationContext(), text);

            text.setVisibility(View.INVISIBLE);
            text.setTextColor(getResources().getColor(R.color.white));
            image.setVisibility(View.INVISIBLE);

            AndroidLogger.log(Log.WARN, TAG, "onCreate(): AVLoadingIndicatorView is shown ");
            avl.show();


            // Up to Oreo, cancel the notification with id 10000
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(10000);
            }

            // Both steps use the same 1000 ms delay on one handler, so they run in posting order:
            // the background is set first, then MainActivity opens.
            handler.postDelayed(() -> changeBackground(relativeLayout), 1000);
            handler.postDelayed(() -> openMainActivity(), 1000);

        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while setting images in launch screen", e);
        }
    }

    private void changeBackground(RelativeLayout relativeLayout) {
        AndroidLogger.log(Log.WARN, TAG, "Time to change background!!");
        relativeLayout.setBackground(getApplicationContext().getResources()
                .getDrawable(ImageDrawable.getDrawable("Splash")));
    }

    /**
     * Both this method and moveToMainActivity call finish, so the splash leaves the back stack
     * once MainActivity starts.
     */
    private void openMainActivity() {
        AndroidLogger.log(Log.WARN, TAG, "Time to move to main activity!!");
        moveToMainActivity();
        finish();

    }

    private void moveToMainActivity() {
        Intent moveToMainActivity = new Intent(LaunchScreenActivity.this, MainActivity.class);
        startActivity(moveToMainActivity);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed before its second is up opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    //do nothing on back pressed event
    }
}
