/*
 * Shows the user store's categories in a three-column grid and, when one is tapped, opens
 * SelectProductActivity for it. getCategories posts the store id, builds Category objects from the
 * "data" array and installs a CategoryAdapter2 whose click listener starts the product screen for
 * a result. When that screen returns RESULT_OK, this activity passes RESULT_OK to its own caller
 * and closes, so a finished selection unwinds both screens. Request errors are handed to
 * Alerts.handleVolleyError.
 */
package quabelia.city.driver.acts.categorie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.products.SelectProductActivity;
import quabelia.city.driver.adapters.category.CategoryAdapter2;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Category;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesActivity2 extends AppCompatActivity {

    private Context context = this;
    private String TAG = CategoriesActivity2.class.getSimpleName();

    private RecyclerView listCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories2);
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
        // Three columns, so for example five categories fill a row of 3 and a row of 2.
        listCategories.setLayoutManager(new GridLayoutManager(context, 3));
    }

    private void getCategories() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            Map<String, String> params = new HashMap<>();
            params.put("parent", "");
            // Always filters by the user's store; unlike CategoriesActivity, there is no
            // require_all switch here.
            params.put("store_id", Storage.userStoreId(context));
            Log.d(TAG, "getCategories: params = " + params);
            // RequestJson posts the params and passes the parsed reply to the first lambda; Volley
            // delivers both lambdas on the main thread, so views can be updated directly.
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params, response -> {
                showProgress(false);
                Log.d(TAG, "getCategories: response = " + response.toString());
                try {
                    // An empty object, or a "responce" flag that is false, ends silently: no
                    // adapter is set and nothing is shown.
                    if (response.length() > 0) {
                        boolean success = response.getBoolean("responce");
                        if (success) {
                            JSONArray dataArr = response.getJSONArray("data");
                            ArrayList<Category> categories = new ArrayList<>();
                            if (dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    // Each entry must supply string "id", "title" and "image". One
                                    // missing key throws JSONException, so no adapter is set and
                                    // the exception message is toasted.
                                    JSONObject categoryObj = dataArr.getJSONObject(i);
                                    Category category = new Category();
                                    category.setId(categoryObj.getString("id"));
                                    category.setTitle(categoryObj.getString("title"));
                                    category.setImage(categoryObj.getString("image"));
                                    categories.add(category);
                                }
                                CategoryAdapter2 categoryAdapter = new CategoryAdapter2(categories);
                                listCategories.setAdapter(categoryAdapter);
                                // The listener is attached in the same main-thread callback that
                                // installs the adapter, so it is in place before any tap can reach
                                // it.
                                categoryAdapter.setOnCategoryClickListener(category -> {
                                    // Only the plain category id goes into "key_id", not the JSON
                                    // form AddCategoryActivity expects. Request code RC_UPDATE must
                                    // match onActivityResult.
                                    startActivityForResult(
                                            new Intent(context, SelectProductActivity.class)
                                                    .putExtra("key_id", category.getId()),
                                            Const.RC_UPDATE
                                    );
                                    Transitions.startActivity(context);
                                });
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
            }, error -> Alerts.handleVolleyError(error, "getCategories", context));
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getCategories");
        } else {
            // Without a connection, no request is queued and the grid stays empty.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RC_UPDATE with RESULT_OK passes through. A cancelled product screen leaves this
        // grid open, so another category can be chosen.
        if (requestCode == Const.RC_UPDATE && resultCode == RESULT_OK) {
            // No data Intent is attached, so the caller learns only that the flow finished with
            // RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
    }
}
