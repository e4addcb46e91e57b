package quabelia.city.driver.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The one check of "is the device connected"; ConnectivityReceiver and NetworkConnection ask it.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the answer text is a JSON object.
     */
    public static boolean isValidResponse(String json) {
        return json != null && json.trim().startsWith("{");
    }
}
