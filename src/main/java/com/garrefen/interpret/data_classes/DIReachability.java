package com.garrefen.interpret.data_classes;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * App-wide network watcher that broadcasts a local event only when the connected state flips.
 */
public class DIReachability {
    private Context mAppContext = null; // Application Context.
    private Boolean mNetworkConnected=false, mReloadUserUponreconnection =false; // Access indicators and data.

    // Broadcast manager event tags.
    public static String DI_REACHABILITY_CHANGED_EVENT = "di_reachability_changed";
    /**
     * Extra key holding the new connected state as a boolean.
     */
    public static String DI_REACHABILITY_INTERNET_CONNECTED = "internet_connected";

    // Singleton of DIReachability
    private static DIReachability sReachability;

    /**
     * Constructor
     */
    private DIReachability(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * Returns a singleton DIReachability.
     * @return<DIReachability> Singleton DIReachability.
     */
    public static synchronized DIReachability get(Context context) {
        if (sReachability == null) {
            // The application context is kept, so no Activity is held by the singleton.
            sReachability = new DIReachability(context.getApplicationContext());
        }
        return sReachability;
    }

    /**
     * Returns wheather current network connected or not.
     * @return<Boolean> Network connection status. TRUE = Connected.
     */
    public Boolean networkConnected() {
        return mNetworkConnected;
    }

    /**
     * Returns whether user data should be reloaded upon reconnection.
     * @return<Boolean> Reload user data.
     */
    public Boolean getReloadUserUponreconnection() {
        return mReloadUserUponreconnection;
    }

    /**
     * Sets reload user data.
     * @param state Reload user data upon reconnection.
     */
    public void setReloadUserUponreconnection(Boolean state) {
        mReloadUserUponreconnection = state;
    }

    // Network connectivity listener.
    ConnectivityManager.NetworkCallback mNetworkChangeCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            onNetworkConnectivityChanged();
        }

        @Override
        public void onLost(Network network) {
            onNetworkConnectivityChanged();
        }
    };


    /**
     * Initiates listener for network changes.
     * @param context Current context.
     */
    public void startListeningForNetworkChanges(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Seeds the state before callbacks arrive, so the first change is compared with the
            // real state.
            mNetworkConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
            // An empty request matches any network; registering twice with the same callback
            // throws.
            connectivityManager.registerNetworkCallback(
                    new NetworkRequest.Builder().build(),
                    mNetworkChangeCallback
            );
        }
    }

    /**
     * Removes listener for network changes.
     * @param context Current context.
     */
    public void stopListeningForNetworkChanges(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(mNetworkChangeCallback);
        }
    }

    /**
     * Called when network state changes, and handles accordingly.
     */
    private void onNetworkConnectivityChanged() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Checks the active network again instead of trusting the callback's network, since
            // losing one network may leave another active.
            Boolean isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
            // Boxed Booleans compared by reference; this works only because autoboxing reuses the
            // two cached Boolean values.
            if (isConnected != mNetworkConnected) {
                mNetworkConnected = isConnected;
                Intent intent = new Intent(DI_REACHABILITY_CHANGED_EVENT);
                intent.putExtra(DI_REACHABILITY_INTERNET_CONNECTED, mNetworkConnected);
                LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
            }
        }
    }
}
