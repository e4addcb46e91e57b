package quabelia.city.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Turn-by-turn navigation in the Google Maps app; without the app, the install dialog.
 */
public class GoogleMap {

    public static void openNavigation(Context context, String lat, String lng) {
        if (PlayStore.isInstalled(context, PlayStore.GOOGLE_MAPS)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lng));
            intent.setPackage(PlayStore.GOOGLE_MAPS);
            context.startActivity(intent);
        } else
            PlayStore.dialogInstall(context, PlayStore.GOOGLE_MAPS);
    }
}
