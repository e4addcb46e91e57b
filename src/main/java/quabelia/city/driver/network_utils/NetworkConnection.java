package quabelia.city.driver.network_utils;

import android.content.Context;

import quabelia.city.driver.utils.NetworkUtils;

/**
 * Connectivity check under the name the product list uses; NetworkUtils does the work.
 */
public class NetworkConnection {

    public static boolean connectionChecking(Context context) {
        return NetworkUtils.isConnected(context);
    }
}
