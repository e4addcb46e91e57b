/*
 * Shows the store's products for a category or brand and applies per-row changes. init fetches the
 * list once. The response fills the products field and builds a ProductAdapter whose callbacks
 * pass the product and its row position. Status and delete post form data and, on success, update
 * the list in place. The bar-code action round-trips the product and its position through
 * AddBarCodeActivity, and onActivityResult puts the result back at that index.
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
import quabelia.city.driver.adapters.product.ProductAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's own products of a category ("key_id") or a brand ("brand"). Each row updates price,
 * turns the product on or off, deletes it or opens AddBarCodeActivity, whose result replaces the
 * row.
 */
public class MyProductsActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = MyProductsActivity.class.getSimpleName();

    private RecyclerView listProducts;
    /**
     * Filled by getProducts, which appends without clearing. init is its only caller.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * productAdapter is null until the first successful response builds it. The row callbacks and
     * onActivityResult use it.
     */
    private ProductAdapter productAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_products);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_my_products));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listProducts = findViewById(R.id.listProducts);
        listProducts.setLayoutManager(new LinearLayoutManager(context));
        getProducts();
    }

    private void getProducts() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", Storage.userStoreId(context));
            // An absent extra is sent as an empty string. A screen opened for a brand sends cat_id
            // "" and brand_id set, and one opened for a category the reverse.
            formData.put("cat_id", getIntent().hasExtra("key_id") ? getIntent().getStringExtra("key_id") : "");
            formData.put("brand_id", getIntent().hasExtra("brand") ? getIntent().getStringExtra("brand") : "");
            Log.d(TAG, "getProducts: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_PRODUCTS_URL, formData, response -> {
                showProgress(false);
                Log.d(TAG, "getProducts: response = " + response);
                try {
                    // The success flag comes from "responce". When it is false the list stays
                    // empty and the no-products text shows.
                    if (response.getBoolean("responce")) {
                        JSONArray dataArr = response.getJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            products.add(new Gson().fromJson(dataArr.getJSONObject(i).toString(), Product.class));
                        }
                    }
                    findViewById(R.id.textNoProducts).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                    // The adapter and its listeners are created only once data has arrived.
                    productAdapter = new ProductAdapter(products);
                    productAdapter.setOnStatusClickListener(this::changeStatus);
                    productAdapter.setOnDeleteClickListener(this::deleteProduct);
                    productAdapter.setOnAddBarCodeClickListener((product, position) -> {
                        // AddBarCodeActivity reads the position as a string and gives it back.
                        startActivityForResult(new Intent(context, AddBarCodeActivity.class)
                                .putExtra("data", new Gson().toJson(product))
                                .putExtra("position", String.valueOf(position)), Const.RC_UPDATE);
                        Transitions.startActivity(context);
                    });
                    listProducts.setAdapter(productAdapter);
                } catch (JSONException e) {
                    Log.e(TAG, "getProducts: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "getProducts", context);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getProducts");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Turns an enabled product ("1") off and any other on.
     */
    private void changeStatus(Product product, int position) {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // "1" becomes "0", and any other value, including "0", becomes "1".
            String status = product.getStatus().equals("1") ? "0" : "1";
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", Storage.userStoreId(context));
            formData.put("product_id", product.getId());
            formData.put("status", status);
            Log.d(TAG, "changeStatus: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_UPDATE_PRODUCT_STATUS, formData, response -> {
                showProgress(false);
                Log.d(TAG, "changeStatus: response = " + response);
                try {
                    if (response.getBoolean("responce")) {
                        // The row changes only after the server accepts. The server's message is
                        // toasted either way.
                        product.setStatus(status);
                        productAdapter.notifyItemChanged(position);
                    }
                    Alerts.toast(context, response.getString("message"));
                } catch (JSONException e) {
                    Log.e(TAG, "changeStatus: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "changeStatus", context);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "changeStatus");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Removes the product from the store's products, as product_update does for the other changes.
     */
    private void deleteProduct(Product product, int position) {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", Storage.userStoreId(context));
            formData.put("product_id", product.getId());
            // Deletion shares the PRODUCT_UPDATE endpoint, chosen by update_type "delete".
            formData.put("update_type", "delete");
            Log.d(TAG, "deleteProduct: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.PRODUCT_UPDATE, formData, response -> {
                showProgress(false);
                Log.d(TAG, "deleteProduct: response = " + response);
                try {
                    // This answer nests its outcome under "result", with "status" as a string
                    // compared to "true" ignoring case.
                    JSONObject resultObj = response.getJSONObject("result");
                    String message = resultObj.getString("message");
                    if (resultObj.getString("status").equalsIgnoreCase("true")) {
                        // The position comes from the row's binding and indexes the shared list
                        // directly.
                        products.remove(position);
                        // The rows keep the positions they were bound with, so all are bound anew.
                        productAdapter.notifyDataSetChanged();
                        findViewById(R.id.textNoProducts).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                        // On success, " Successfully" is appended to the server message.
                        Alerts.toast(context, message + " Successfully");
                    } else {
                        Alerts.toast(context, message);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "deleteProduct: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "deleteProduct", context);
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "deleteProduct");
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
        // The product with its new bar code replaces the row it came from.
        if (requestCode == Const.RC_UPDATE && resultCode == RESULT_OK && data != null) {
            // The position returns as the string put in the extra and is parsed back to an index
            // into products.
            int position = Integer.parseInt(data.getStringExtra("position"));
            // The returned JSON is mapped to a new Product that replaces the old object at that
            // index.
            products.set(position, new Gson().fromJson(data.getStringExtra("data"), Product.class));
            productAdapter.notifyItemChanged(position);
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
