/*
 * Shows short user feedback on Android: toasts, a long snackbar, and AlertDialogs with one OK
 * button, plus two Volley error handlers that log and then toast. Every method is static and needs
 * a Context or View that can show UI, and the dialogs need a Context with an AppCompat theme. The
 * error handlers first log under the caller's simple class name and then choose the toast text
 * from the error message.
 */
package quabelia.city.driver.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import quabelia.city.driver.R;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

public class Alerts {

    public static void toastLong(Context c, String message) {
        Toast.makeText(c, message, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context c, String message) {
        Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastError(Context c) {
        Toast.makeText(c, "An error occurred", Toast.LENGTH_SHORT).show();
    }

    public static void snackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void dialog(Context c, String message) {
        new AlertDialog.Builder(c)
                .setMessage(message)
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .show();
    }

    public static void dialogNoInternet(Context c) {
        new AlertDialog.Builder(c)
                .setIcon(R.drawable.ic_no_internet_24dp)
                .setTitle("No internet")
                .setMessage("Please check your internet connection and try again")
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .show();
    }

    /**
     * With closeActivity true, back and outside taps can't cancel the dialog, so OK is the only
     * way out, and OK hands the Context to Transitions.finishActivity instead of dismissing. With
     * false it behaves like the one-argument version.
     */
    public static void dialogNoInternet(Context c, boolean closeActivity) {
        new AlertDialog.Builder(c)
                .setCancelable(!closeActivity)
                .setIcon(R.drawable.ic_no_internet_24dp)
                .setTitle("No internet")
                .setMessage("Please check your internet connection and try again")
                .setPositiveButton("OK", (dialogInterface, i) -> {
                    if (closeActivity)
                        Transitions.finishActivity(c);
                    else
                        dialogInterface.dismiss();
                }).show();
    }

    /**
     * Chooses the toast text in this way: a null message, or one containing "servererror" in any
     * case, shows the connection_time_out string, and any other message is shown unchanged. For
     * example, "ServerError: 500" becomes the time-out text, while "Invalid token" is toasted as
     * is.
     */
    public static void handleVolleyError(VolleyError error, String api, Context context) {
        Log.e(context.getClass().getSimpleName(), api + " -> " + error.toString());
        String errMsg = error.getMessage();
        if (errMsg != null) {
            if (errMsg.toLowerCase().trim().contains("servererror")) {
                Alerts.toast(context, context.getString(R.string.connection_time_out));
            } else
                Alerts.toast(context, errMsg);
        } else
            Alerts.toast(context, context.getString(R.string.connection_time_out));
    }

    /**
     * Uses the same text choice as the three-argument version, but the error is always logged and
     * the toast appears only when showToast is true.
     */
    public static void handleVolleyError(VolleyError error, String api, Context context, boolean showToast) {
        Log.e(context.getClass().getSimpleName(), api + " -> " + error.toString());
        if (showToast) {
            String errMsg = error.getMessage();
            if (errMsg != null) {
                if (errMsg.toLowerCase().trim().contains("servererror")) {
                    Alerts.toast(context, context.getString(R.string.connection_time_out));
                } else
                    Alerts.toast(context, errMsg);
            } else
                Alerts.toast(context, context.getString(R.string.connection_time_out));
        }
    }

}
