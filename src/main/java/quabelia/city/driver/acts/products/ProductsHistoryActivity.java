/*
 * Fetches the store's products once, optionally filtered by category, into a fresh list. The list
 * is shown in reverse order, so the last product in the response sits at the top. Each row opens
 * EditProductActivity2 with the product as JSON.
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
import quabelia.city.driver.adapters.product.ProductHistoryAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.utils.Alerts;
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

/**
 * The store's products, newest first, of the category ("key_id") a product was just added to, or
 * all of them. Edit opens the product's details screen.
 */
public class ProductsHistoryActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = ProductsHistoryActivity.class.getSimpleName();

    private RecyclerView listProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_history);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.products));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listProducts = findViewById(R.id.listProducts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The last added product comes first.
        layoutManager.setReverseLayout(true);
        // With reverse layout and stacking from the end, the last element of the response is shown
        // first at the top.
        layoutManager.setStackFromEnd(true);
        listProducts.setLayoutManager(layoutManager);
        getProducts();
    }

    private void getProducts() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", Storage.userStoreId(context));
            // Without "key_id", an empty cat_id is sent.
            formData.put("cat_id", getIntent().hasExtra("key_id") ? getIntent().getStringExtra("key_id") : "");
            // brand_id is always empty here, so only the category narrows the list.
            formData.put("brand_id", "");
            Log.d(TAG, "getProducts: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_PRODUCTS_URL, formData, response -> {
                showProgress(false);
                Log.d(TAG, "getProducts: response = " + response);
                try {
                    // A new list is built per response, so a reload never duplicates rows.
                    ArrayList<Product> products = new ArrayList<>();
                    if (response.getBoolean("responce")) {
                        JSONArray dataArr = response.getJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            products.add(new Gson().fromJson(dataArr.getJSONObject(i).toString(), Product.class));
                        }
                    }
                    findViewById(R.id.textNoProducts).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                    // A new adapter is attached for each response, replacing the previous one.
                    ProductHistoryAdapter productHistoryAdapter = new ProductHistoryAdapter(products);
                    productHistoryAdapter.setOnProductItemClickListener(product -> {
                        startActivity(new Intent(context, EditProductActivity2.class)
                                .putExtra("product", new Gson().toJson(product)));
                        Transitions.startActivity(context);
                    });
                    listProducts.setAdapter(productHistoryAdapter);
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

    private void showProgress(boolean show) {
        findViewById(R.id.layoutProgress).setVisibility(show ? View.VISIBLE : View.GONE);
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
