package quabelia.city.driver.config;

import android.content.Context;

import quabelia.city.driver.utils.Prefs;

/**
 * Static access to the app's preferences (the same file as Prefs) for callers that hold only a
 * Context. A missing key reads as "", not null.
 */
public class SharedPref {

    public static String getString(Context context, String key) {
        return new Prefs(context).getString(key);
    }

    public static void putString(Context context, String key, String value) {
        new Prefs(context).saveString(key, value);
    }
}
