/*
 * Fetches categories from the server and shows them in a three-column grid through
 * CategoryAdapter. onCreate runs init, which reads the "require_all" extra, before getCategories,
 * so the flag is set before the request is built. With require_all true the store filter is sent
 * blank; otherwise the user's store id is sent, and the adapter receives the same flag. An empty
 * list produces a toast, and timeouts or lost connections produce a connection message.
 */
package quabelia.city.driver.acts.categorie;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.category.CategoryAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Category;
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

public class CategoriesActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = CategoriesActivity.class.getSimpleName();

    private RecyclerView listCategories;
    /**
     * Copied from the "require_all" intent extra; it stays false when the extra is absent.
     */
    private boolean requireAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        init();
        getCategories();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (Storage.isService(context)) {
            toolbar.setTitle("Select a " + getString(R.string.item_package));
        } else {
            toolbar.setTitle("Select a " + getString(R.string.item_category));
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listCategories = findViewById(R.id.listCategories);
        // Three columns, so for example seven categories fill rows of 3, 3 and 1.
        listCategories.setLayoutManager(new GridLayoutManager(context, 3));

        requireAll = getIntent().getBooleanExtra("require_all", false);
    }

    private void getCategories() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("parent", "");
            String store_id = Storage.userStoreId(context);
            // Example: with require_all true the request sends store_id "" instead of the user's
            // store id, and parent is blank either way.
            if (requireAll) {
                store_id = "";
            }
            params.put("store_id", store_id);
            Log.d(TAG, "getCategories: params = " + params);
            // RequestJson posts the params and passes the parsed JSON object to the first lambda;
            // Volley runs it from AppController's queue and delivers both lambdas on the main
            // thread.
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params, response -> {
                showProgress(false);
                Log.d(TAG, "getCategories: response = " + response.toString());
                try {
                    // An empty object, or a "responce" flag that is false, ends with no toast and
                    // no adapter set; the overlay is already hidden.
                    if (response.length() > 0) {
                        boolean success = response.getBoolean("responce");
                        if (success) {
                            JSONArray dataArr = response.getJSONArray("data");
                            ArrayList<Category> categories = new ArrayList<>();
                            if (dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    // Each entry needs string "id", "title" and "image" values. A
                                    // missing key throws JSONException, which drops the whole list
                                    // and toasts the exception message.
                                    JSONObject categoryObj = dataArr.getJSONObject(i);
                                    Category category = new Category();
                                    category.setId(categoryObj.getString("id"));
                                    category.setTitle(categoryObj.getString("title"));
                                    category.setImage(categoryObj.getString("image"));
                                    categories.add(category);
                                }
                                // The adapter is created with requireAll, so item handling can
                                // differ when all stores' categories are shown.
                                listCategories.setAdapter(new CategoryAdapter(categories, requireAll));
                            } else {
                                Log.e(TAG, "getCategories: Data array is empty");
                                if (Storage.isService(context)) {
                                    Alerts.toast(context, "No " + getString(R.string.item_packages) + " Found");
                                } else {
                                    Alerts.toast(context, "No " + getString(R.string.item_categories) + " Found");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getCategories: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
                // The overlay is hidden on every error, but only timeouts and lost connections are
                // shown to the user; other Volley errors are just logged.
                showProgress(false);
                Log.e(TAG, "getCategories: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getCategories");
        } else {
            // With no connection, no request is queued and the grid stays empty until the screen
            // is opened again.
            Alerts.dialogNoInternet(context);
        }
    }

    //show or hide progress loader
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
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
