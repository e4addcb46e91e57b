package quabelia.city.driver.utils;

import android.app.Activity;
import android.content.Context;

/**
 * The screen change used across the app: call startActivity right after starting a screen, and
 * finishActivity to close the current one. Both fade between the two screens. The context must
 * be the Activity.
 */
public class Transitions {

    public static void startActivity(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void finishActivity(Context context) {
        Activity activity = (Activity) context;
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
