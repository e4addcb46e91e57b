/*
 * Submits a bar code for a product to be added, and shows the store's earlier submissions. The
 * code comes from the text field, which ScannerActivity can fill through onActivityResult. Add
 * posts it with the store id, and on success clears the field and refetches the list. The list is
 * rebuilt with a new adapter on each fetch and shown newest first.
 */
package quabelia.city.driver.acts.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.ScannedProductAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.ScannedProduct;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asks for a product to be added to the catalogue by its bar code, scanned or typed, and lists the
 * store's earlier requests with their status.
 */
public class ScanNAddActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = ScanNAddActivity.class.getSimpleName();

    private TextInputEditText fieldBarCode;
    private RecyclerView listItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_n_add);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_scan_n_add));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        fieldBarCode = findViewById(R.id.fieldBarCode);
        findViewById(R.id.btnScan).setOnClickListener(v -> {
            // The scanned code comes back through onActivityResult under RC_BAR_CODE.
            startActivityForResult(new Intent(context, ScannerActivity.class), Const.RC_BAR_CODE);
            Transitions.startActivity(context);
        });
        findViewById(R.id.btnAdd).setOnClickListener(v -> addProduct());

        listItems = findViewById(R.id.listItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The newest request comes first.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        listItems.setLayoutManager(layoutManager);
        getScannedProducts();
    }

    private void addProduct() {
        // The code is trimmed, so a field holding only spaces counts as empty and shows the error
        // instead of sending.
        String barCode = Objects.requireNonNull(fieldBarCode.getText()).toString().trim();
        if (barCode.isEmpty()) {
            fieldBarCode.requestFocus();
            fieldBarCode.setError("Enter BarCode");
        } else if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", Storage.userStoreId(context));
            formData.put("bar_code", barCode);
            Log.d(TAG, "addProduct: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_ADD_PRODUCT_USING_CODE, formData, response -> {
                showProgress(false);
                Log.d(TAG, "addProduct: response = " + response);
                try {
                    // The server's message is shown whatever the outcome.
                    Alerts.toast(context, response.getString("message"));
                    if (response.getBoolean("responce")) {
                        // Only on success is the field cleared and the list fetched again to show
                        // the new request.
                        fieldBarCode.setText("");
                        getScannedProducts();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "addProduct: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "addProduct", context);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "addProduct");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void getScannedProducts() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> formData = new HashMap<>();
            // Only the store id is sent, so every earlier request of the store is returned.
            formData.put("store_id", Storage.userStoreId(context));

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_SCANNED_PRODUCTS, formData, response -> {
                showProgress(false);
                Log.d(TAG, "getScannedProducts: response = " + response);
                try {
                    // A fresh list per response means repeated fetches do not duplicate rows.
                    ArrayList<ScannedProduct> scannedProducts = new ArrayList<>();
                    if (response.getBoolean("responce")) {
                        JSONArray dataArr = response.getJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            scannedProducts.add(new Gson().fromJson(dataArr.getJSONObject(i).toString(), ScannedProduct.class));
                        }
                    }
                    // An unsuccessful or empty answer shows the no-record text.
                    findViewById(R.id.textNoRecord).setVisibility(scannedProducts.isEmpty() ? View.VISIBLE : View.GONE);
                    listItems.setAdapter(new ScannedProductAdapter(scannedProducts));
                } catch (JSONException e) {
                    Log.e(TAG, "getScannedProducts: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "getScannedProducts", context);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getScannedProducts");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showProgress(boolean show) {
        findViewById(R.id.layoutProgress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.RC_BAR_CODE && resultCode == RESULT_OK && data != null) {
            // The scanned code only fills the field. The user still presses Add to submit it.
            fieldBarCode.setText(data.getStringExtra("data"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
