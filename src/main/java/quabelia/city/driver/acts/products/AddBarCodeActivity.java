/*
 * Lets the user attach a barcode to one product, typed or scanned, and saves it on the server. The
 * caller passes the product as Gson JSON in the 'data' extra plus a 'position' string; init
 * decodes it and prefills the field. pickBarCode opens ScannerActivity, whose result replaces the
 * field text, and addBarCode posts the value through the app-wide request queue. On success the
 * updated product and the unchanged position go back to the caller with RESULT_OK, so it can
 * replace that item in its list.
 */
package quabelia.city.driver.acts.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBarCodeActivity extends AppCompatActivity {

    private static final String TAG = AddBarCodeActivity.class.getSimpleName();

    private Context context = this;
    private TextInputEditText fieldBarCode;
    private Product product;
    /**
     * Never parsed here; it is only returned unchanged with the result so the caller knows which
     * item was edited.
     */
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bar_code);

        init();
    }

    private void init() {
        product = new Gson().fromJson(getIntent().getStringExtra("data"), Product.class);
        position = getIntent().getStringExtra("position");
        fieldBarCode = findViewById(R.id.fieldBarCode);

        // A null or empty stored barcode leaves the field blank.
        String barCode = product.getBarCode();
        if (barCode != null && !barCode.isEmpty())
            fieldBarCode.setText(barCode);
    }

    public void pickBarCode(View view) {
        // The request code must match RC_BAR_CODE, which onActivityResult checks before reading
        // the scanned text.
        startActivityForResult(new Intent(context, ScannerActivity.class), Const.RC_BAR_CODE);
        Transitions.startActivity(context);
    }

    public void addBarCode(View view) {
        if (NetworkUtils.isConnected(context)) {
            // The text is read once per click. The lambdas and getParams use this captured value,
            // so edits made during the request do not change what is sent or stored.
            String barCode = Objects.requireNonNull(fieldBarCode.getText()).toString();

            // Only an empty string is rejected; whitespace is sent as typed.
            if (!barCode.isEmpty()) {
                showProgress(true);

                StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.PRODUCT_UPDATE,
                        response -> {
                            showProgress(false);
                            Log.d(TAG, "addBarCode: response = " + response);

                            try {
                                JSONObject resultObj = new JSONObject(response).getJSONObject("result");

                                String status = resultObj.getString("status");
                                String message = resultObj.getString("message");

                                // status is compared as text, case-insensitively, so 'true' and
                                // 'TRUE' both count. Any other value shows the server's message
                                // and keeps the screen open for another try.
                                if (status.toLowerCase().equals("true")) {
                                    Alerts.toast(context, "Added Successfully");
                                    // The product is changed locally only after the server accepts
                                    // the barcode, then returned as JSON.
                                    product.setBarCode(barCode);

                                    Intent intent = new Intent();
                                    intent.putExtra("data", new Gson().toJson(product));
                                    intent.putExtra("position", position);
                                    setResult(RESULT_OK, intent);
                                    Transitions.finishActivity(context);
                                } else {
                                    Alerts.toast(context, message);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "addBarCode: " + e.getMessage());
                                Alerts.toast(context, e.getMessage());
                            }
                        },
                        error -> {
                            showProgress(false);
                            // Volley errors hide the progress overlay and go to the shared
                            // handler; the screen stays open.
                            Alerts.handleVolleyError(error, "addBarCode", context, true);
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        HashMap<String, String> formData = new HashMap<>();
                        formData.put("store_id", Storage.userStoreId(context));
                        formData.put("product_id", product.getId());
                        formData.put("bar_code", barCode);
                        formData.put("update_type", "bar_code");

                        Log.d(TAG, "getParams: formData = " + formData);
                        return formData;
                    }
                };

                AppController.getInstance().addToRequestQueue(stringRequest);
            } else {
                fieldBarCode.requestFocus();
                fieldBarCode.setError("Enter BarCode");
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showProgress(boolean show) {
        // The overlay is looked up on each call. Showing it also closes the keyboard and clears
        // focus from the parent layout, so the field loses focus while the request runs.
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);

        if (show) {
            quabelia.city.driver.utils.System.closeKeyboard(context);
            findViewById(R.id.layoutParent).clearFocus();
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    public void closeActivity(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back and the close button finish without setting a result, so the caller receives
        // RESULT_CANCELED and keeps its old product.
        Transitions.finishActivity(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan, or a result without a 'data' extra, leaves the current text untouched.
        if (requestCode == Const.RC_BAR_CODE && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("data"))
                fieldBarCode.setText(data.getStringExtra("data"));
        }
    }

}
