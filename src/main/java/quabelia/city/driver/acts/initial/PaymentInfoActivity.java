/*
 * Shows and edits the signed-in store's payout details: four bank fields plus UPI ID, PhonePe and
 * GPay numbers. onCreate binds the seven input fields and then calls getPayment, which fills them
 * from the server. The submit button calls updatePayment, which checks the bank fields, posts all
 * seven values with the store id, and on success marks the saved Store and leaves the screen. Both
 * requests use showProgress to hide the loading overlay when they finish. The launch extras
 * "key_id" and "data" decide whether the toolbar shows and where a successful save goes.
 */
package quabelia.city.driver.acts.initial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.user.DriverKycActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.models.Vehicle;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Storage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfoActivity extends AppCompatActivity {

    private static final String TAG = PaymentInfoActivity.class.getSimpleName();

    private Context context = this;
    private RelativeLayout layoutParent;
    private Vehicle selectedVehicle;
    /**
     * Read from the "data" boolean extra. When true, a successful save goes back to the previous
     * screen. When false, it opens DriverKycActivity instead.
     */
    private boolean isFromHome = false;
    /**
     * Bound in onCreate before getPayment runs. The request callbacks dereference them, so they
     * must be set before any request is sent.
     */
    private TextInputEditText bankName, bankIFSC, bankAccount, bankAddress,upiID,phonePe,gpay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_info);

        // The toolbar shows by default and is hidden only when the launching intent carries a
        // "key_id" extra.
        findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
        if(getIntent().hasExtra("key_id")) {
            findViewById(R.id.layoutToolbar).setVisibility(View.GONE);
        }

        TextView btnSubmit = findViewById(R.id.btnSubmit);
        // The label changes only when the "data" extra is present. A missing or non-boolean value
        // leaves isFromHome false.
        if(getIntent().hasExtra("data")) {
            isFromHome = getIntent().getBooleanExtra("data", false);
            btnSubmit.setText(getString(R.string.btn_submit));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_manage_payment));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutParent = findViewById(R.id.layoutParent);
        bankName = findViewById(R.id.bankName);
        bankIFSC = findViewById(R.id.bankIFSC);
        bankAccount = findViewById(R.id.bankAccount);
        bankAddress = findViewById(R.id.bankAddress);
        upiID = findViewById(R.id.upiID);
        phonePe = findViewById(R.id.phonePe);
        gpay = findViewById(R.id.gpay);
        // The load runs asynchronously. When it succeeds, setText overwrites anything the user has
        // already typed into these fields.
        getPayment();


        btnSubmit.setOnClickListener(view -> updatePayment());
    }
    /**
     * Posts the form field store_id on a queue created for this call. Only the first element of
     * the "result" array is used. An empty array or a missing key throws JSONException, which is
     * logged and shown as a toast. Because the fields are filled in order, a missing "upiid"
     * leaves the bank fields filled and the last three untouched.
     */
    private void getPayment() {
        RequestQueue queue = Volley.newRequestQueue(PaymentInfoActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BaseURL.URL_GET_PAYMENT, response -> {
                    // Runs on every response, so the overlay is hidden even though this method
                    // never shows it.
                    showProgress(false);
                    Log.d(TAG, "getPayment: response = " + response);
                    try {
                        JSONObject respObj = new JSONObject(response);
                        if (respObj.getBoolean("status")) {
                            JSONObject paymentObj = respObj.getJSONArray("result").getJSONObject(0);

                            bankName.setText(paymentObj.getString("bankname"));
                            bankIFSC.setText(paymentObj.getString("ifsccode"));
                            bankAccount.setText(paymentObj.getString("accountno"));
                            bankAddress.setText(paymentObj.getString("address"));
                            upiID.setText(paymentObj.getString("upiid"));
                            phonePe.setText(paymentObj.getString("phonepayno"));
                            gpay.setText(paymentObj.getString("gpayno"));



                        } else {
                            Alerts.toast(context, respObj.getString("message"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "getPayment: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                }, error -> {
            showProgress(false);
            Alerts.handleVolleyError(error, "getPayment", context);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                Log.d(TAG, "getParams: getPayment formData = " + formData);
                return formData;
            }
        };

        queue.add(stringRequest);
    }


    private void updatePayment() {
        // requireNonNull throws if a field returns null text. Otherwise each value is the raw
        // field text, with no trimming.
        String bName = Objects.requireNonNull(bankName.getText()).toString();
        String bIFSC = Objects.requireNonNull(bankIFSC.getText()).toString();
        String bAccount = Objects.requireNonNull(bankAccount.getText()).toString();
        String bAddress = Objects.requireNonNull(bankAddress.getText()).toString();

        String upiid = Objects.requireNonNull(upiID.getText()).toString();
        String phonePeNo = Objects.requireNonNull(phonePe.getText()).toString();
        String googlePay = Objects.requireNonNull(gpay.getText()).toString();

        // Only the four bank fields are required. The UPI, PhonePe and GPay values are sent as
        // they are, even when empty.
        if (!bName.isEmpty() && !bIFSC.isEmpty() && !bAccount.isEmpty() && !bAddress.isEmpty()) {
            showProgress(true);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_USER_PAYMENT,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "updateVehicle: response = " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            // On success the locally saved Store gets its vehicle-added flag set
                            // and is written back before navigating, so later screens read the
                            // updated flag.
                            if(respObj.getBoolean("status")) {
                                Store store = Storage.userStore(context);
                                store.setVehicleAdded(true);
                                Storage.saveUserStore(context, store);

                                if (isFromHome) {
                                    onBackPressed();
                                } else {
                                    startActivity(new Intent(context, DriverKycActivity.class)
                                            .putExtra("key_id", Storage.userStoreId(context)));
                                }
                                // Runs after either branch, so this screen never stays on the back
                                // stack after a successful save.
                                finish();
                            }
                            // Runs whether status is true or false, so the server message is
                            // always toasted.
                            Alerts.toast(context, respObj.getString("message"));
                        } catch (JSONException e) {
                            Log.e(TAG, "updateVehicle: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "updateVehicle", context, true);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The values were captured when submit was pressed. Edits made while the
                    // request is in flight are not sent.
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("bankname", bName);
                    formData.put("ifsccode", bIFSC);
                    formData.put("accountno", bAccount);
                    formData.put("address", bAddress);

                    formData.put("upiid", upiid);
                    formData.put("phonepayno", phonePeNo);
                    formData.put("gpayno", googlePay);

                    Log.d(TAG, "getParams: updateVehicle formData = " + formData);
                    return formData;
                }
            };

            // Unlike getPayment, this request goes through the shared AppController queue.
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            // Only the first empty field, in the order name, IFSC, account, address, is reported.
            // For example, with IFSC and address both empty, only "Provide bank IFSC code" is
            // shown.
            if (bName.isEmpty()) {
                Alerts.snackBar(layoutParent, "Please provide a Bank Name");
            } else if (bIFSC.isEmpty()) {
                Alerts.snackBar(layoutParent, "Provide bank IFSC code");
            } else if (bAccount.isEmpty()) {
                Alerts.snackBar(layoutParent, "Provide bank account number");
            } else {
                Alerts.snackBar(layoutParent, "Provide bank address");
            }
        }

    }

    /**
     * Toggles the full-screen overlay layoutProgress. The form views themselves are not disabled.
     */
    private void showProgress(boolean status) {
        if (status) {
            findViewById(R.id.layoutProgress).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutProgress).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
