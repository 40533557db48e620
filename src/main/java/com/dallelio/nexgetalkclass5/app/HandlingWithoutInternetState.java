/*
 * Shows a "not connected" screen, waits for status codes about the home server, then either moves
 * the user on to the dialer or sends them to MainActivity. onResume registers a
 * NetworkChangeReceiver built with this activity and onPause removes it. The static handler_
 * exposes this screen's handler while an instance exists, and checkInternetToEnableButton tells
 * whether the screen is in the foreground. When a message reports the server reachable, or the
 * user presses reconnect, moveToDialPad chooses a route from the stored credentials and the last
 * SIP registration status. Buttons can switch Wi‑Fi on through WifiManager, or mobile data on
 * through reflective calls into system services.
 */
package com.dallelio.nexgetalkclass5.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelio.nexgetalkclass5.app.network.NetworkChangeReceiver;
import com.dallelio.sshc5.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import utility.AndroidLogger;

public class HandlingWithoutInternetState extends Activity implements Handler.Callback {

    private static final String TAG = HandlingWithoutInternetState.class.getSimpleName();
    private TextView notConnectedTextView;
    /**
     * Built without a Looper argument, so it attaches to the looper of the thread that constructs
     * the activity, which is the main thread; handleMessage therefore runs on the UI thread and
     * may update views.
     */
    private Handler handler = new Handler(this);
    private NetworkChangeReceiver receiver;
    /**
     * True only between onResume and onPause. It is static so that code outside this activity can
     * test whether the screen is active.
     */
    public static boolean checkInternetToEnableButton = false;

    /**
     * Captured once when the activity object is built, and compared against FROYO in
     * turnOnDataConnection.
     */
    int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Points at handler from onCreate until onDestroy, so code holding only the class can send
     * status codes to the live screen. It is null whenever no instance has been created or the
     * last one was destroyed.
     */
    public static Handler handler_ = null;

    /**
     * Has three outcomes. With a stored subscriber ID and password and a last status of exactly
     * "Registration successful-OK", it reconnects and opens RootFunction. With credentials but any
     * other status, it asks InitializePjsipStack to refresh the existing account and stays on this
     * screen. Without both credentials, it goes to MainActivity.
     */
    private void moveToDialPad() {
        AndroidLogger.log(Log.WARN, TAG, "Time to move to dialPad!!");
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_preferences), Context.MODE_PRIVATE);
        if (sp.contains(getResources().getString(R.string.subscriber_id)) && sp.contains(getResources().getString(R.string.password)) && SIPRegistrationModel.lastRegStatus.equals("Registration successful-OK")) {
            ProgressDialog progressDialog = new ProgressDialog(HandlingWithoutInternetState.this);
            progressDialog.setMessage("Reconnecting");
            progressDialog.show();
            AndroidLogger.log(Log.WARN, TAG, "Reconnnect Start");
            if (sp.contains(getResources().getString(R.string.subscriber_id)) && sp.contains(getResources().getString(R.string.password))) {
                AndroidLogger.log(Log.WARN, TAG, "Contains username and password!!");
                // Opcode details are requested only when they have not arrived and the SIP stack
                // is not initialized. The opcode is read from the same preferences, with an empty
                // string if none was saved.
                if (!OpcodePresenter.recievedOpcodeDetails && !InitializePjsipStack.initializedpjsipstack) {
                    AndroidLogger.log(Log.DEBUG, TAG, "recievedOpcodeDetails not received!");
                    OpcodePresenter opcodePresenter = new OpcodePresenter(HandlingWithoutInternetState.this, sp.getString(getResources().getString(R.string.opcode), ""));
                    opcodePresenter.getOpcodeInfoMethod();
                }
                if (InitializePjsipStack.initializedpjsipstack) {
                    AndroidLogger.log(Log.DEBUG, TAG, "InitializePjsipStack is initialized");
                }

                // RootFunction is started without waiting for the opcode request above, and finish
                // removes this screen from the back stack.
                Intent intent = new Intent(HandlingWithoutInternetState.this, RootFunction.class);
                startActivity(intent);
                AndroidLogger.log(Log.WARN, TAG, "Reconnnect end");
                finish();
            } else {
                    moveToMainActivity();
            }
            // The dialog is dismissed in the same call that showed it, so it is visible only while
            // this method runs.
            progressDialog.dismiss();
        } else {
            if (sp.contains(getResources().getString(R.string.subscriber_id)) && sp.contains(getResources().getString(R.string.password))) {
                // Registration has not succeeded, so the existing account is refreshed; the
                // activity stays open and waits for the next handler message.
                InitializePjsipStack.refreshExistingAccount();
            }
            else {
                AndroidLogger.log(Log.DEBUG, TAG, "No account details!! so move to main activity!!");
                moveToMainActivity();
            }
        }
    }

    /**
     * Opens MainActivity and finishes this activity, so pressing back there does not return to the
     * offline screen.
     */
    private void moveToMainActivity() {
        AndroidLogger.log(Log.WARN, TAG, " does not phone number contains block start");
        Intent intent = new Intent(HandlingWithoutInternetState.this, MainActivity.class);
        startActivity(intent);
        AndroidLogger.log(Log.WARN, TAG, "Reconnnect does not phone number contains end");
        finish();
    }

    /**
     * With code 1 it turns Wi‑Fi on if Wi‑Fi is off; any other code skips that step. It then reads
     * the mobile-data setting by calling ConnectivityManager's hidden getMobileDataEnabled through
     * reflection, discarding the result. Any failure, including the method being absent, is
     * swallowed.
     */
    public void checkInternetToEnableVisibilty(int code) {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled() == false && code == 1) {
            wifi.setWifiEnabled(true);
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            ((Boolean) method.invoke(cm)).booleanValue();
        } catch (Exception e) {
            // Some problem accessible private API
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            // Published first, so the handler is reachable even if a later step throws into the
            // catch below; onDestroy clears it.
            handler_ = handler;

            setContentView(R.layout.activity_not_connected_to_internet);

            AndroidLogger.log(Log.WARN, TAG, "AVLoadingIndicatorView is shown ");

            notConnectedTextView = findViewById(R.id.please_turn_on);
            TextView textView1 = findViewById(R.id.please_turn_on1);
            FrameLayout frameLayout = findViewById(R.id.not_connected_screen_frame_layout);

            // A caller-supplied NETWORK_ERROR_MSG extra replaces the layout's default text.
            if (this.getIntent().hasExtra("NETWORK_ERROR_MSG")) {
                notConnectedTextView.setText(getIntent().getStringExtra("NETWORK_ERROR_MSG"));
            }

            ImageView appLogoImageView = findViewById(R.id.received_not_connected_client_image_logo);
            // Layout params are in pixels, so the logo is 450 by 450 pixels whatever the screen
            // density.
            appLogoImageView.getLayoutParams().height = 450;
            appLogoImageView.getLayoutParams().width = 450;
            appLogoImageView.requestLayout();

            // Takes the "About Logo" entry of ImageDrawable's table, which is ssh_logo.
            appLogoImageView.setImageResource(ImageDrawable.getDrawable("About Logo"));
            appLogoImageView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "HandlingWithoutInternetState Activity onCreate Block", e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // 4005 (logged as SERVER_REACHABLE) sets the text and also calls moveToDialPad. 4006,
            // 4002, 4003 and 4004 only change the message, and any other code is ignored.
            switch (msg.what) {
                case 4005:

                    notConnectedTextView.setText("Connected back to server...");
                    moveToDialPad();

                    AndroidLogger.log(Log.DEBUG, TAG, "handleMessage(): HandlerCode.SERVER_REACHABLE");
                    break;

                case 4006:

                    notConnectedTextView.setText("Please connect to your home network..");
                    AndroidLogger.log(Log.DEBUG, TAG, "handleMessage(): HandlerCode.SERVER_BAD_LOCATION");
                    break;

                case 4002:

                    notConnectedTextView.setText("Unable to reach home server");
                    AndroidLogger.log(Log.DEBUG, TAG, "handleMessage(): HandlerCode.SERVER_UNREACHABLE");
                    break;

                case 4003:

                    notConnectedTextView.setText("Unable to reach home server..");
                    AndroidLogger.log(Log.DEBUG, TAG, "handleMessage(): HandlerCode.SERVER_ERROR");
                    break;

                case 4004:

                    notConnectedTextView.setText("Check credentials..");
                    AndroidLogger.log(Log.DEBUG, TAG, "handleMessage(): HandlerCode.SERVER_FORBIDDEN");
                    break;

            }
        } catch (Exception e) {
            // Exceptions from the cases, including any thrown inside moveToDialPad, end here and
            // are not rethrown.
            AndroidLogger.error(1, TAG, "Exception while handling handle message");
        }
        // Returning false lets the Handler's own handleMessage run as well; for a plain Handler
        // that method does nothing.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so that code reading the static reference sees null rather than the handler of a
        // destroyed screen.
        handler_ = null;

    }

    @Override
    protected void onPause() {
        AndroidLogger.log(Log.WARN, TAG, "onPause():- Checking Wifi or Mobile data start");
        try {
            checkInternetToEnableButton = false;
            // unregisterReceiver throws if the receiver was never registered; the catch keeps
            // onPause from failing in that case.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        AndroidLogger.log(Log.WARN, TAG, "onResume():- Checking Wifi or Mobile data start");

        // A fresh receiver on each resume pairs with the unregister in onPause, so at most one
        // receiver from this screen is registered while it is visible.
        receiver = new NetworkChangeReceiver(this);
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        checkInternetToEnableButton = true;
        super.onResume();

    }

    /**
     * The View parameter lets this act as a click handler; code 1 allows Wi‑Fi to be switched on.
     */
    public void enableWIFI(View v) {
        checkInternetToEnableVisibilty(1);
    }

    /**
     * Requests mobile data on, then passes 0 so that Wi‑Fi is left as it is.
     */
    public void enableMobileData(View v) {
        turnOnDataConnection(true, HandlingWithoutInternetState.this);
        checkInternetToEnableVisibilty(0);

    }

    /**
     * Reads ConnectivityManager's private mService field, then invokes
     * setMobileDataEnabled(boolean) on that object through reflection. If any step fails, such as
     * a missing field or method, the error is logged and nothing changes.
     */
    public void setMobileDataState(boolean enabled) {
        try {
            // get the connection manager
            ConnectivityManager dataManager;
            dataManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            Class conmanClass;
            conmanClass = Class.forName(dataManager.getClass().getName());
            Field iConnectivityManagerField = null;
            iConnectivityManagerField = conmanClass.getDeclaredField("mService");

            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager;
            iConnectivityManager = iConnectivityManagerField.get(dataManager);

            Class iConnectivityManagerClass = null;
            iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = null;
            setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
        } catch (Exception e) {
            AndroidLogger.log(1, TAG, "Error setting mobile data state");
        }
    }

    /**
     * Set the state of Mobile Data.
     *
     * @param state True or False to turn mobile data ON or OFF respectively.
     */
    boolean turnOnDataConnection(boolean state, Context context) {

        // Returns true only when every reflective step completes without throwing. Any exception
        // is logged and false is returned.
        try {
            boolean mobileDataEnabled = false; // Assume disabled
            // On FROYO (API 8), data is toggled through the object returned by TelephonyManager's
            // getITelephony and its enable or disable method. Every other version goes through
            // ConnectivityManager's mService, in the same way as setMobileDataState.
            if (sdkVersion == Build.VERSION_CODES.FROYO) {
                TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Method getITelephonyMethod = Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                Object ITelephonyStub = getITelephonyMethod.invoke(telephonyService);
                Class ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
                Method setMobileDataEnabledMethod;
                if (state)
                    setMobileDataEnabledMethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
                else
                    setMobileDataEnabledMethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(ITelephonyStub);
            } else {

                ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Class<?> conmanClass = Class.forName(conman.getClass().getName());
                Field iConnectivityManagerField = null;
                iConnectivityManagerField = conmanClass.getDeclaredField("mService");

                iConnectivityManagerField.setAccessible(true);
                Object iConnectivityManager;
                iConnectivityManager = iConnectivityManagerField.get(conman);

                Class IConnectivityClass = null;
                IConnectivityClass = Class.forName(iConnectivityManager.getClass().getName());
                Method setMobileDataEnabledMethod = null;
                setMobileDataEnabledMethod = IConnectivityClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(iConnectivityManager, state);
            }
            mobileDataEnabled = true; // Success
            return mobileDataEnabled;
        } catch (Exception e) {
            AndroidLogger.log(1, TAG, "error turning on/off data");
        }
        return false;
    }

    public void reconnectMethod(View v) {
        visibleReconnectButton(true);
    }

    /**
     * Only a true argument does anything; it runs the same routing as a SERVER_REACHABLE message,
     * without changing the status text.
     */
    public void visibleReconnectButton(boolean isReconnectButtonVisible) {
        if (isReconnectButtonVisible) {
            moveToDialPad();
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back does not close the screen. Instead it shows AlertClass's
        // exit prompt with type 1.
        AlertClass.alertMethod(
                HandlingWithoutInternetState.this,
                "Do you want to Exit?",
                "",
                1);
    }

}
