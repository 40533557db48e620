package com.dallelio.nexgetalkclass5.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dallelio.sshc5.R;

/**
 * The signed-in screen: My Account when the opcode details allow it (show_my_account), else
 * Settings. It also starts DialerSupportService.
 */
public class RootFunction extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_function);
        // A recreated activity gets its page back from the fragment manager.
        if (savedInstanceState == null) {
            boolean showMyAccount = getSharedPreferences(getString(R.string.app_preferences), MODE_PRIVATE)
                    .getBoolean(getString(R.string.show_my_account), false);
            getSupportFragmentManager().beginTransaction().add(R.id.root_container,
                    showMyAccount ? MyAccountClass.newInstance() : SettingsClass.newInstance()).commit();
        }
        startService(new Intent(this, DialerSupportService.class));
    }
}
