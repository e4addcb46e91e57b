/* Stand-in for the Razorpay checkout library's R (see Checkout): FloatingWidgetService's icon is a platform alert icon. */
package com.razorpay;

public final class R {

    public static final class drawable {
        public static final int ic_alert = android.R.drawable.ic_dialog_alert;
    }
}
