/*
 * Lists companies in a three-column grid filled from a POST to the brands endpoint, with a search
 * action that filters the adapter. onCreate runs init before getBrands because the response
 * handler appends to the list and notifies the adapter that init creates. The require_all extra is
 * passed to the adapter. It also decides whether the request is scoped to the user's store or
 * sends an empty store_id. A progress overlay is shown while the request is pending and is hidden
 * on both success and error.
 */
package quabelia.city.driver.acts.brand;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.BrandAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Brand;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandsActivity extends AppCompatActivity {

    private String TAG = BrandsActivity.class.getSimpleName();

    private Context context = this;
    private RecyclerView listBrands;
    private BrandAdapter brandAdapter;
    private ArrayList<Brand> brands;
    /**
     * Set from the require_all extra in init; false when the extra is absent.
     */
    private boolean requireAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brands);
        init();
        getBrands();
    }

    private void init() {
        requireAll = getIntent().getBooleanExtra("require_all", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select a Company");
        }

        listBrands = findViewById(R.id.listBrands);
        listBrands.setLayoutManager(new GridLayoutManager(context, 3));
        brands = new ArrayList<>();
        // The adapter is given the brands list that the response handler later fills before
        // calling notifyDataSetChanged, which is how results reach the grid.
        brandAdapter = new BrandAdapter(brands, requireAll);
        listBrands.setAdapter(brandAdapter);
    }

    private void getBrands() {
        // With no connection no request is made and a no-internet dialog is shown instead.
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> params = new HashMap<>();
            // parent is always sent empty. store_id is the user's store id, or empty when
            // requireAll is set; e.g. store 12 sends store_id=12 normally and an empty store_id
            // with require_all.
            params.put("parent", "");
            String storeId = Storage.userStoreId(context);
            if (requireAll) storeId = "";
            params.put("store_id", storeId);
            Log.d(TAG, "getBrands: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.URL_GET_BRANDS,
                    params,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getBrands: response = " + response.toString());

                        try {
                            // An empty JSON object or a false responce flag falls through
                            // silently: no toast is shown and the grid is left as it was.
                            if (response.length() > 0) {
                                boolean success = response.getBoolean("responce");
                                if (success) {
                                    JSONArray dataArr = response.getJSONArray("brandlist");
                                    if (dataArr.length() > 0) {
                                        // Each entry needs brand_id, brand_name and product_image.
                                        // A missing key throws JSONException, which ends the loop
                                        // before notifyDataSetChanged, keeps the brands already
                                        // added, and toasts the exception message.
                                        for (int i = 0; i < dataArr.length(); i++) {
                                            JSONObject brandObj = dataArr.getJSONObject(i);
                                            Brand brand = new Brand();
                                            brand.setId(brandObj.getString("brand_id"));
                                            brand.setTitle(brandObj.getString("brand_name"));
                                            brand.setImage(brandObj.getString("product_image"));
                                            brands.add(brand);
                                        }
                                        brandAdapter.notifyDataSetChanged();
                                    } else {
                                        Log.e(TAG, "getBrands: Data array is empty");
                                        Alerts.toast(context, "No Categories Found");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getBrands: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        showProgress(false);
                        Log.e(TAG, "getBrands: " + error.getMessage());
                        // Only timeouts and lost connections produce a toast; other Volley errors
                        // are only logged.
                        if ((error instanceof TimeoutError || error instanceof NoConnectionError)) {
                            Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                        }
                    }
            );
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getBrands");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) layoutProgress.setVisibility(View.VISIBLE);
        else layoutProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // When the search field loses focus, the action view collapses and the query text is
        // cleared without being submitted.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                searchMenuItem.collapseActionView();
                searchView.setQuery("", false);
            }
        });

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submitted text and each text change go to the adapter's filter; returning
                // false leaves the SearchView's default handling in place.
                brandAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                brandAdapter.getFilter().filter(newText);
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed to onBackPressed, so both ways out end in
        // Transitions.finishActivity.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
