package quabelia.city.driver.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quabelia.city.driver.AppController;

/**
 * Receives connectivity changes and tells the listener whether the device is now connected.
 * isConnected() answers the same question for callers without a Context; NetworkUtils does the
 * work for both.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null)
            connectivityReceiverListener.onNetworkConnectionChanged(NetworkUtils.isConnected(context));
    }

    public static boolean isConnected() {
        return NetworkUtils.isConnected(AppController.getInstance());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
