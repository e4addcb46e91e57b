/*
 * Reports whether the WhatsApp or WhatsApp Business app is installed, by asking the PackageManager
 * for each package name.
 */
package quabelia.city.driver.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class WhatsApp {
    private static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    private static final String WHATSAPP_BUSINESS_PACKAGE_NAME = "com.whatsapp.w4b";

    public static boolean isWhatsAppInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that the system does not
            // report as installed. That exception is caught below and turned into a false result.
            pm.getPackageInfo(WHATSAPP_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Exception occurred", e.toString());
        }
        return false;
    }

    public static boolean isWhatsAppBusinessInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(WHATSAPP_BUSINESS_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Exception occurred", e.toString());
        }
        return false;
    }
}
