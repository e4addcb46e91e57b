package quabelia.city.driver.utils;

import android.content.Context;

/**
 * A blocking "please wait" dialog with a message. Screens use this class rather than the
 * deprecated framework ProgressDialog it wraps.
 */
public class ProgressDialog {

    private android.app.ProgressDialog dialog;

    public ProgressDialog(Context context) {
        dialog = new android.app.ProgressDialog(context);
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
