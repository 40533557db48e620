package com.dallelio.nexgetalkclass5.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.dallelio.sshc5.R;

/**
 * Sign-in. With credentials stored and not logged out it starts the dialer at once; otherwise it
 * shows the form, stores what is entered and then starts the dialer.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences(getString(R.string.app_preferences), MODE_PRIVATE);
        // A missing logout_state counts as logged out, as in StartDallelioService.
        if (sp.contains(getString(R.string.subscriber_id)) && sp.contains(getString(R.string.password))
                && !sp.getBoolean(getString(R.string.logout_state), true)) {
            startDialer();
            return;
        }
        setContentView(R.layout.activity_main);
        EditText subscriberId = findViewById(R.id.subscriber_id_input);
        EditText password = findViewById(R.id.password_input);
        findViewById(R.id.sign_in_button).setOnClickListener(v -> {
            sp.edit().putString(getString(R.string.subscriber_id), subscriberId.getText().toString())
                    .putString(getString(R.string.password), password.getText().toString())
                    .putString(getString(R.string.display_name), subscriberId.getText().toString())
                    .putBoolean(getString(R.string.logout_state), false).apply();
            startDialer();
        });
    }

    /**
     * Starts StartDallelioService with the extras it reads, opens RootFunction and finishes.
     */
    private void startDialer() {
        Intent service = new Intent(this, StartDallelioService.class);
        service.putExtra("appCurrentViewStatus", "Foreground");
        service.putExtra("appInstallFromUpdate", "false");
        startService(service);
        startActivity(new Intent(this, RootFunction.class));
        finish();
    }
}
