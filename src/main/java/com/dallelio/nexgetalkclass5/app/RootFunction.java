package com.dallelio.nexgetalkclass5.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.dallelio.sshc5.R;

/**
 * The signed-in screen: My Account when the opcode details allow it (show_my_account), else
 * Settings. It also starts DialerSupportService. When opcode details arrive while it shows, the
 * page is built again from them.
 */
public class RootFunction extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** The stored opcode details that the pages are built from. */
    private static final int[] PAGE_KEYS = {R.string.otp_api_server_ip, R.string.show_my_account, R.string.show_cdr,
            R.string.show_transfer_amount, R.string.show_recharge, R.string.show_cms, R.string.show_voicemail, R.string.show_call_recording};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showPage = this::showPage;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_function);
        preferences = getSharedPreferences(getString(R.string.app_preferences), MODE_PRIVATE);
        // A recreated activity gets its page back from the fragment manager.
        if (savedInstanceState == null) {
            showPage();
        }
        preferences.registerOnSharedPreferenceChangeListener(this);
        startService(new Intent(this, DialerSupportService.class));
    }

    private void showPage() {
        boolean showMyAccount = preferences.getBoolean(getString(R.string.show_my_account), false);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container,
                showMyAccount ? MyAccountClass.newInstance() : SettingsClass.newInstance()).commitAllowingStateLoss();
    }

    /**
     * OpcodePresenter stores the details in one apply, which reports each changed key here on the
     * main thread; the page is built once, after the last of them.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (int pageKey : PAGE_KEYS) {
            if (getString(pageKey).equals(key)) {
                handler.removeCallbacks(showPage);
                handler.post(showPage);
            }
        }
    }

    @Override
    protected void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        handler.removeCallbacks(showPage);
        super.onDestroy();
    }
}
