/*
 * Takes a subscription payment through Razorpay Checkout, then activates the account and records
 * the payment. init reads the amount and description from the intent, shows progress and opens
 * checkout after 200 ms. On gateway success, activateAccount posts to the user-status endpoint.
 * Only when that reply's status is true does it update the locally stored Store and call
 * saveTransaction, whose positive reply shows the success layout. The OK button leads to a KYC
 * screen unless KYC is already done, and onBackPressed replaces the whole task with
 * DashboardActivity, so every failure path also lands on the dashboard.
 */
package quabelia.city.driver.acts.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.acts.user.DriverKycActivity;
import quabelia.city.driver.acts.user.KycActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RazorPayActivity extends AppCompatActivity implements PaymentResultListener {
    private Context context = this;

    private static final String TAG = RazorPayActivity.class.getSimpleName();
    private double amountInRupees;
    private long amountInPaisa;
    private String description;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razor_pay);

        if (NetworkUtils.isConnected(context)) {
            init();
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void init() {
        type = getIntent().getStringExtra("type");
        description = getIntent().getStringExtra("description");
        amountInRupees = Double.parseDouble(Objects.requireNonNull(getIntent().getStringExtra("amount")));
        // Math.round keeps floating-point error from dropping a paisa: 19.99 * 100 is
        // 1998.9999999999998, which rounds to 1999 where a cast would give 1998.
        amountInPaisa = Math.round(amountInRupees * 100);

        // Showing progress also hides the success layout, so only the spinner is visible until a
        // result arrives.
        showProgress(true);
        // The Handler is bound to the main looper explicitly, so checkout opens on the UI thread;
        // the delay is 200 ms.
        new Handler(getMainLooper()).postDelayed(this::openCheckoutPage, 200);
    }

    public void openCheckoutPage() {
        final Checkout checkout = new Checkout();

        /**
         * Set your logo here
         */
        checkout.setImage(R.drawable.logo);

        try {
            JSONObject options = new JSONObject();
            // Unlike the prefill values, the display name in the checkout sheet is a fixed string
            // rather than read from the stored Store.
            options.put("name", "Sample Cab Partner");
            options.put("description", description);
            options.put("currency", "INR");
            // Checkout takes the amount in paisa; the rupee value is what goes to the server
            // later.
            options.put("amount", amountInPaisa);

            JSONObject preFill = new JSONObject();
            preFill.put("email", Storage.userStore(context).getEmail());
            preFill.put("contact", Storage.userStore(context).getMobile());

            options.put("prefill", preFill);

            JSONObject theme = new JSONObject();
            theme.put("color", "#ff0000");

            options.put("theme", theme);

            // open returns at once; the payment result comes back through onPaymentSuccess or
            // onPaymentError on this activity.
            checkout.open(RazorPayActivity.this, options);
        } catch (Exception e) {
            Log.e(TAG, "openCheckoutPage: " + e.getMessage());
            showError(e.getMessage(), true);
        }
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        Log.d(TAG, "onPaymentSuccess: paymentId = " + paymentId);
        // The steps are strictly ordered: the account is activated first, and the payment is
        // recorded only after activation succeeds.
        activateAccount(paymentId);
    }

    @Override
    public void onPaymentError(int code, String description) {
        Log.e(TAG, "onPaymentError: description = " + description);
        // Each code, a user cancel included, ends in a toast and a return to the dashboard; the
        // gateway's description text is only logged.
        switch (code) {
            case Checkout.NETWORK_ERROR:
                showError("Network failure", true);
                break;
            case Checkout.INVALID_OPTIONS:
                showError("Invalid credential", true);
                break;
            case Checkout.PAYMENT_CANCELED:
                showError("Payment cancelled", true);
                break;
            case Checkout.TLS_ERROR:
                showError("Sorry, your device does not support TLS v1.1 or TLS v1.2.", true);
                break;
            default:
                showError("An unknown error occurred", true);
                break;
        }
    }

    /**
     * Requests activation for the stored store id. The reply must hold a "response" object with
     * "status" and "expiry_date". Both are read before the status check, so a missing expiry_date
     * raises JSONException even when status is false, and that message is toasted.
     */
    private void activateAccount(String paymentId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_USER_STATUS,
                response -> {
                    Log.d(TAG, "activateAccount: response = " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject respObj = jsonObject.getJSONObject("response");
                        boolean status = respObj.getBoolean("status");
                        String expiryDate = respObj.getString("expiry_date");

                        if (status) {
                            // Writes status "1" and the server's expiry date back to storage, so
                            // later reads of Storage.userStore see the active account.
                            Store store = Storage.userStore(context);
                            store.setUserStatus("1");
                            store.setExpiryDate(expiryDate);
                            Storage.saveUserStore(context, store);

                            // saveTransaction runs only from here, so a payment is never recorded
                            // for an account that failed to activate.
                            saveTransaction(paymentId);
                        } else {
                            showError("Something went wrong", true);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "activateAccount: " + e.getMessage());
                        showError(e.getMessage(), true);
                    }
                },
                error -> {
                    // A network or HTTP failure leaves the stored Store untouched and returns to
                    // the dashboard.
                    Alerts.handleVolleyError(error, "activateAccount", context);
                    onBackPressed();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The request date is taken when Volley builds the body, and subscribe_type is
                // always "subscription".
                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                formData.put("request_date", TimeUtils.currentDateTime());
                formData.put("subscribe_type", "subscription");

                Log.d(TAG, "getParams: activateAccount -> formData = " + formData);
                return formData;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Records the subscription payment. A "responce" value of true shows the success layout;
     * false, or a parse error, toasts and returns to the dashboard. Activation has already been
     * saved locally by then.
     */
    private void saveTransaction(String paymentId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_SAVE_TRANSACTION,
                response -> {
                    Log.d(TAG, "saveTransaction: response = " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("responce")) {
                            showLayoutSuccess(true);
                        } else {
                            showError("Something went wrong on the server", true);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "saveTransaction: " + e.getMessage());
                        showError(e.getMessage(), true);
                    }
                },
                error -> {
                    Alerts.handleVolleyError(error, "saveTransaction", context);
                    onBackPressed();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // order_id and lastorderno are empty strings because this payment is not tied to
                // an order; the amount is the rupee double as text, so 499 is sent as "499.0".
                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                formData.put("order_id", "");
                formData.put("payment_id", paymentId);
                formData.put("amount", String.valueOf(amountInRupees));
                formData.put("remarks", "For Subscription");
                formData.put("paymenttype", "Subscription");
                formData.put("lastorderno", "");

                Log.d(TAG, "getParams: saveTransaction -> formData = " + formData);
                return formData;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    private void showProgress(boolean visible) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);

        if (visible) {
            showLayoutSuccess(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * showProgress(true) calls this with false, and this calls showProgress(false) when true;
     * neither of those branches calls back, so there is no recursion.
     */
    private void showLayoutSuccess(boolean visible) {
        RelativeLayout layoutSuccess = findViewById(R.id.layoutSuccess);

        if (visible) {
            showProgress(false);
            layoutSuccess.setVisibility(View.VISIBLE);

            TextView btnOK = findViewById(R.id.btnOK);
            // The KYC flag is read from Prefs at click time, so it reflects state saved by other
            // screens up to that moment.
            btnOK.setOnClickListener(v -> {
                Prefs prefs = new Prefs(context);
                if (prefs.getKycStatus()) {
                    onBackPressed();
                } else {
                    // Service type "3" selects DriverKycActivity and any other value selects
                    // KycActivity; this activity is not finished here, so it stays on the back
                    // stack.
                    if (Storage.userStore(context).getServiceType().equals("3")) {
                        startActivity(new Intent(context, DriverKycActivity.class));
                    } else {
                        startActivity(new Intent(context, KycActivity.class));
                    }
                    Transitions.startActivity(context);
                }
            });
        } else {
            layoutSuccess.setVisibility(View.GONE);
        }
    }

    private void showError(String msg, boolean goBack) {
        Alerts.toast(context, msg);
        if (goBack) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK together with CLEAR_TASK clears every activity in the current task, this one
        // included, and makes the dashboard the new root; super.onBackPressed is not called.
        startActivity(new Intent(context, DashboardActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Transitions.finishActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
