package quabelia.city.driver.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the app is sending location updates, kept in the default preferences under the key the
 * ride screens read and listen to ("requesting_locaction_updates", spelled as they spell it).
 */
public class LocationUtils {

    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates).apply();
    }
}
