/*
 * Opens other apps, or their Play Store pages, from this app: either a WhatsApp chat with a chosen
 * number or an install prompt for a known package. openWhatsAppWithSelectedNumber starts from the
 * isInstalled check, which asks the PackageManager for the package. Every action waits behind an
 * AlertDialog, so nothing launches until the user taps the positive button.
 */
package quabelia.city.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import quabelia.city.driver.R;

import java.net.URLEncoder;

public class PlayStore {

    private static final String TAG = PlayStore.class.getSimpleName();
    public final static String PAYTM = "net.one97.paytm";
    public final static String WHATS_APP = "com.whatsapp";
    public final static String WHATS_APP_BUSINESS = "com.whatsapp.w4b";
    public final static String GOOGLE_PAY = "com.google.android.apps.nbu.paisa.user";
    public final static String GOOGLE_MAPS = "com.google.android.apps.maps";

    /**
     * Prefers regular WhatsApp over the Business app when both are installed. When neither is
     * installed, it offers a Play Store link for regular WhatsApp and returns.
     */
    public static void openWhatsAppWithSelectedNumber(Context context, String whatsAppNum) {
        String packageName = null;
        if (isInstalled(context, WHATS_APP)) {
            packageName = WHATS_APP;
        } else if (isInstalled(context, WHATS_APP_BUSINESS)) {
            packageName = WHATS_APP_BUSINESS;
        } else {
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_whatsapp_24dp)
                    .setTitle("WhatsApp")
                    .setMessage("Sorry, WhatsApp is not installed on your device. Please install WhatsApp & try again.")
                    .setPositiveButton("Install", (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                        context.startActivity(intent);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
            return;
        }
        // Copied into a final local because the dialog's lambda can only capture effectively final
        // variables, and packageName is assigned in several branches.
        String finalPackageName = packageName;
        new AlertDialog.Builder(context)
                .setTitle("WhatsApp")
                .setMessage("This will redirect you to WhatsApp")
                .setIcon(R.drawable.ic_whatsapp_24dp)
                .setPositiveButton("Ok", (dialog, which) -> {
                    PackageManager packageManager = context.getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String message = "";
                    try {
                        // The number goes into the URL unencoded while the message is URL-encoded.
                        // With the empty message, the link ends in "&text=".
                        String url = "https://api.whatsapp.com/send?phone=" + whatsAppNum + "&text=" + URLEncoder.encode(message, "UTF-8");
                        intent.setPackage(finalPackageName);
                        intent.setData(Uri.parse(url));
                        // A null result means no activity in the chosen package handles the link,
                        // and then nothing happens. Without this check, startActivity would throw
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(packageManager) != null) {
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "openWhatsAppWithSelectedNumber: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }

                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }

    /**
     * Only NameNotFoundException counts as not installed; it is logged and false is returned. On
     * Android 11 and later the result also depends on the package visibility the app declares.
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isInstalled: " + e.getMessage());
        }
        return appInstalled;
    }

    /**
     * Sets the icon and text for Google Maps or either WhatsApp package. Any other package gets no
     * icon and an empty title and message, but Install still opens that package's Play Store page.
     */
    public static void dialogInstall(Context context, String packageName) {
        int icResId = 0;
        String appName = "", message = "";
        if (packageName.equals(PlayStore.GOOGLE_MAPS)) {
            icResId = R.drawable.ic_google_maps_24dp;
            appName = "Google Maps";
            message = "Google Maps was not found on your device.";
        } else if (packageName.equals(PlayStore.WHATS_APP) | packageName.equals(PlayStore.WHATS_APP_BUSINESS)) {
            icResId = R.drawable.ic_whatsapp_24dp;
            appName = "WhatsApp";
            message = "WhatsApp was not found on your device.";
        }
        new AlertDialog.Builder(context)
                .setIcon(icResId)
                .setTitle(appName)
                .setMessage(message)
                .setPositiveButton("Install", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    context.startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                }).show();
    }
}
