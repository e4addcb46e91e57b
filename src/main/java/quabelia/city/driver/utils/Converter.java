package quabelia.city.driver.utils;

import android.content.Context;

/**
 * Unit conversion for sizes set in code.
 */
public class Converter {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
