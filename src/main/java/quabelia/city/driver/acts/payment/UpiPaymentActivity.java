package quabelia.city.driver.acts.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpiPaymentActivity extends AppCompatActivity {

    private static final String TAG = UpiPaymentActivity.class.getSimpleName();

    private Context context = this;
    /**
     * Filled from intent extras in init. saveTransaction reads amount again, so the amount
     * recorded is the same string sent to the payment app.
     */
    private String type, description, amount, paymentApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_payment);

        // Without a connection init is never called, so no extras are read and no payment starts;
        // only the no-internet dialog is shown.
        if (NetworkUtils.isConnected(context))
            init();
        else
            Alerts.dialogNoInternet(context, true);
    }

    private void init() {
        type = getIntent().getStringExtra("type");
        description = getIntent().getStringExtra("description");
        amount = getIntent().getStringExtra("amount");
        paymentApp = getIntent().getStringExtra("app_type");

        ImageView imgIcon = findViewById(R.id.imgIcon);

        // Only two package names have icons; any other value leaves the layout's default image.
        // The same value later pins the payment intent to that app.
        if (paymentApp.equals("net.one97.paytm"))
            imgIcon.setImageResource(R.drawable.ic_paytm_24dp);
        else if (paymentApp.equals("com.google.android.apps.nbu.paisa.user"))
            imgIcon.setImageResource(R.drawable.ic_google_pay_24dp);

        // pay runs 150 ms later through a Handler on the main thread's looper, after onCreate has
        // finished.
        new Handler().postDelayed(this::pay, 150);
    }

    private void pay() {
        // The query keys follow the UPI deep link format: payee address from app settings, payee
        // name, note, amount as passed in, and currency fixed to INR.
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", Storage.appSetting(context).getUpiId())
                .appendQueryParameter("pn", "Sample Merchant")
                .appendQueryParameter("tn", description)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // setPackage limits the target to the app that was chosen before this screen opened.
        intent.setPackage(paymentApp);

        Intent chooser = Intent.createChooser(intent, "Pay with");

        // Request code 1 is the one onActivityResult checks for.
        if (chooser.resolveActivity(getPackageManager()) != null)
            startActivityForResult(chooser, 1);
        else
            Toast.makeText(this, "No UPI app found", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, a cancel, or a missing or null response ends in showError with
        // 'Payment canceled', which finishes this screen without going to the dashboard.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                String response = data.getStringExtra("response");
                Log.d(TAG, "onActivityResult: response = " + response);

                if (response != null) {
                    boolean success = false;
                    String txnId = "";

                    // The UPI response is a list of key=value pairs joined by '&'
                    String[] responseArr = response.split("&");

                    if (responseArr.length > 0) {
                        for (String s : responseArr) {
                            // Each pair is split on '=', and a key matched case-insensitively
                            // takes its value from the next element. Example:
                            // 'Status=SUCCESS&txnId=T1' sets success on the first pair and
                            // captures T1 on the second, so activateAccount gets 'T1'. txnId is
                            // kept only once success is already true, so a txnId pair that comes
                            // before the status pair leaves it empty.
                            String[] columnsArr = s.split("=");

                            if (columnsArr.length > 0) {
                                for (int i = 0; i < columnsArr.length; i++) {
                                    if (columnsArr[i].toLowerCase().equals("status"))
                                        success = columnsArr[i + 1].toLowerCase().equals("success");

                                    if (columnsArr[i].toLowerCase().equals("txnid") && success)
                                        txnId = columnsArr[i + 1];
                                }
                            } else {
                                showError("columns length is 0", "Payment canceled");
                            }
                        }
                    } else {
                        showError("response length is 0", "Payment canceled");
                    }

                    // Only a success status reaches the server calls; a reply with no status pair
                    // also lands here as failed.
                    if (success)
                        activateAccount(txnId);
                    else
                        showError("Payment failed with response", "Payment failed");
                } else {
                    showError("response is null", "Payment canceled");
                }
            } else {
                showError("data is null", "Payment canceled");
            }
        } else {
            showError("requestCode mismatch or resultCode is not OK", "Payment canceled");
        }
    }

    /**
     * Marks the store's subscription active on the server. A true status writes status '1' and the
     * returned expiry date into the locally stored Store before saveTransaction runs, so the local
     * state has already changed even if saving the transaction fails.
     */
    private void activateAccount(String txnId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_USER_STATUS,
                response -> {
                    Log.d(TAG, "activateAccount: response = " + response);

                    try {
                        JSONObject respObj = new JSONObject(response).getJSONObject("response");
                        boolean success = respObj.getBoolean("status");
                        // expiry_date is read before status is checked, so a reply without it goes
                        // to the JSONException branch even when status is false.
                        String expiryDate = respObj.getString("expiry_date");

                        if (success) {
                            Store store = Storage.userStore(context);
                            store.setUserStatus("1");
                            store.setExpiryDate(expiryDate);
                            Storage.saveUserStore(context, store);

                            saveTransaction(txnId);
                        } else {
                            showError("Something went wrong", "Something went wrong");
                        }
                    } catch (JSONException e) {
                        showError(e.getMessage(), e.getMessage());
                    }
                },
                error -> {
                    // A network error still leaves through onBackPressed, back to the dashboard.
                    Alerts.handleVolleyError(error, "activateAccount", context);
                    onBackPressed();
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                formData.put("request_date", TimeUtils.currentDateTime());
                // Only the store id, the current time and the subscription type are sent; the UPI
                // transaction id is not part of this request.
                formData.put("subscribe_type", "subscription");

                Log.d(TAG, "getParams: activateAccount -> formData = " + formData);
                return formData;
            }
        };

        // A new Volley queue is created for each request here instead of a shared one.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Records the payment, with the UPI txnId as payment_id and the original amount extra. It is
     * only called after activation has succeeded.
     */
    private void saveTransaction(String paymentId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_SAVE_TRANSACTION,
                response -> {
                    Log.d(TAG, "saveTransaction: response = " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // The server flags success under the key 'responce'; if that key is
                        // missing, getBoolean throws and the error goes through showError.
                        boolean success = jsonObject.getBoolean("responce");

                        if (success) {
                            Alerts.toast(context, "Payment Successful");
                            onBackPressed();
                        } else {
                            showError("Something went wrong on the server", "Something went wrong on the server");
                        }
                    } catch (JSONException e) {
                        showError(e.getMessage(), e.getMessage());
                    }
                },
                error -> {
                    Alerts.handleVolleyError(error, "saveTransaction", context);
                    onBackPressed();
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                formData.put("order_id", "");
                formData.put("payment_id", paymentId);
                formData.put("amount", amount);
                formData.put("remarks", "For Subscription");
                formData.put("paymenttype", "Subscription");
                formData.put("lastorderno", "");

                Log.d(TAG, "getParams: saveTransaction -> formData = " + formData);
                return formData;
            }
        };

        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * tag only goes to the error log, prefixed with onActivityResult for every caller; msg is the
     * toast text. Finishing here returns to whatever screen started this one.
     */
    private void showError(String tag, String msg) {
        Log.e(TAG, "onActivityResult: " + tag);
        Alerts.toast(context, msg);
        Transitions.finishActivity(context);
    }

    @Override
    public void onBackPressed() {
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so the dashboard becomes the only
        // activity. This path is used both after a saved payment and after network errors.
        startActivity(new Intent(context, DashboardActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Transitions.finishActivity(this);
    }

}
