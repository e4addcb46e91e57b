package quabelia.city.driver.acts.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.deal.AddDealActivity;
import quabelia.city.driver.adapters.product.ProductAdapter2;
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

/**
 * Picks one of the store's products of the category ("key_id") for a new deal. The product goes to
 * AddDealActivity, and a saved deal is passed back to this screen's caller.
 */
public class SelectProductActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = SelectProductActivity.class.getSimpleName();

    private RecyclerView listProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (Storage.isService(context)) {
            toolbar.setTitle("Select a " + getString(R.string.service));
        } else {
            toolbar.setTitle("Select a " + getString(R.string.product));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listProducts = findViewById(R.id.listProducts);
        listProducts.setLayoutManager(new GridLayoutManager(context, 3));
        getProducts();
    }

    private void getProducts() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> formData = new HashMap<>();
            formData.put("store_id", Storage.userStoreId(context));
            formData.put("cat_id", getIntent().getStringExtra("key_id"));
            formData.put("brand_id", "");
            Log.d(TAG, "getProducts: formData = " + formData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_PRODUCTS_URL, formData, response -> {
                showProgress(false);
                Log.d(TAG, "getProducts: response = " + response);
                try {
                    ArrayList<Product> products = new ArrayList<>();
                    if (response.getBoolean("responce")) {
                        JSONArray dataArr = response.getJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            products.add(new Gson().fromJson(dataArr.getJSONObject(i).toString(), Product.class));
                        }
                    }
                    findViewById(R.id.textNoProducts).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                    ProductAdapter2 productAdapter = new ProductAdapter2(products);
                    productAdapter.setOnProductItemClickListener(product -> {
                        startActivityForResult(new Intent(context, AddDealActivity.class)
                                .putExtra("product", new Gson().toJson(product)), Const.RC_UPDATE);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved deal closes the picker too, as CategoriesActivity2 does after it.
        if (requestCode == Const.RC_UPDATE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
