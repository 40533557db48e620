/*
 * Checks the active network on each connectivity broadcast. The no-argument form opens
 * HandlingWithoutInternetState when the network is lost. The form built with that screen ignores
 * losses and calls visibleReconnectButton(true) when the network is back.
 */
package com.dallelio.nexgetalkclass5.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dallelio.nexgetalkclass5.app.HandlingWithoutInternetState;

import utility.AndroidLogger;

/**
 * For CONNECTIVITY_ACTION. Built with the no-internet screen, a regained network lets that screen
 * route on; built without, a lost network opens that screen.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();
    /**
     * Null when built with the no-argument constructor, which picks the branch that opens the
     * screen.
     */
    private HandlingWithoutInternetState noInternetScreen;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(HandlingWithoutInternetState noInternetScreen) {
        this.noInternetScreen = noInternetScreen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // With no active network, getActiveNetworkInfo returns null, which counts as not
            // connected.
            boolean connected = networkInfo != null && networkInfo.isConnected();
            AndroidLogger.log(Log.DEBUG, TAG, "network connected: " + connected);
            if (noInternetScreen != null) {
                if (connected) {
                    noInternetScreen.visibleReconnectButton(true);
                }
            } else if (!connected) {
                Intent noInternet = new Intent(context, HandlingWithoutInternetState.class);
                noInternet.putExtra("NETWORK_ERROR_MSG", "No internet connection");
                // A receiver's context is not an activity, so a new task is needed to start one.
                noInternet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(noInternet);
            }
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while handling network change", e);
        }
    }
}
