/*
 * Subclasses register with the filter from getIntentFilter and implement the three hooks.
 * onReceive asks the connectivity service for the active network and calls exactly one hook for
 * each broadcast.
 */
package com.ralvodor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Sorts connectivity broadcasts into lost, wifi and mobile.
 */
public abstract class NetworkStateChangedReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as lost.
        if (info == null || !info.isConnected()) {
            onNetworkLost(context, intent);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            onWifiConnected(context, intent);
        } else {
            onMobileConnected(context, intent);
        }
    }

    protected abstract void onNetworkLost(Context context, Intent intent);

    protected abstract void onWifiConnected(Context context, Intent intent);

    protected abstract void onMobileConnected(Context context, Intent intent);
}
