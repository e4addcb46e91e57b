/*
 * Stand-in for com.razorpay.Checkout (Razorpay checkout), a billing service: the real library
 * needs a merchant key, which the app does not set and which is not made here. No payment can
 * complete on this host, so open() always answers unpaid: the activity's PaymentResultListener
 * gets onPaymentError(PAYMENT_CANCELED) on the main thread. It never answers with a success.
 * The error codes have the library's values.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;
    public static final int NETWORK_ERROR = 2;
    public static final int INVALID_OPTIONS = 3;
    public static final int TLS_ERROR = 6;

    public void setImage(int image) {
    }

    public void open(Activity activity, JSONObject options) {
        PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled: no payment completes on this host"));
    }
}
