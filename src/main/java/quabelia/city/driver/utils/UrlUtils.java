package quabelia.city.driver.utils;

import android.content.Context;

import quabelia.city.driver.config.BaseURL;

import com.google.android.gms.maps.model.LatLng;

public class UrlUtils {

    /**
     * Parameters are joined in a fixed order: user_id, device_id, origin, destination, mode.
     */
    public static String getUrl(Context ctx, LatLng origin, LatLng dest, String directionMode) {
        String user_id = "user_id=" + Storage.userStoreId(ctx);

        String device_id = "";
        // System is resolved to this package's own class, not java.lang.System. When androidId is
        // null, the device_id segment stays empty.
        if (System.androidId(ctx) != null)
            device_id = "device_id=" + System.androidId(ctx);

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        //mode
        String mode = "mode=" + directionMode;

        // Building the parameters to the web service
        String parameters = user_id + "&" + device_id + "&" + str_origin + "&" + str_dest + "&" + mode;

        // Building the url to the web service
        return BaseURL.URL_GOOGLE_DIRECTION_API + "?" + parameters;
    }
}
