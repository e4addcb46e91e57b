/*
 * Lists the categories tied to the user's store, or packages when Storage.isService is true, in
 * two three-column grids: entries whose store_id equals the user's store id go in the first, and
 * all others go in the second as defaults. getCategories posts through the Volley queue in
 * AppController, parses the reply into Category objects minus any titled "all", and hands them to
 * setData, which splits them and wires the tap and long-press listeners. A tap opens
 * sub-categories, and a long press opens the editor only for the user's own entries. Adding or
 * editing returns here, and a RESULT_OK reloads the whole list.
 */
package quabelia.city.driver.acts.categorie;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.category.CategoryAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Category;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCategoriesActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = MyCategoriesActivity.class.getSimpleName();

    /**
     * listCategories holds categories created by the user's store and listCategories2 holds the
     * rest; each has its own empty-state label.
     */
    private RecyclerView listCategories, listCategories2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_categories);
        // init must run first because the response handler sets adapters on the lists that init
        // finds.
        init();
        getCategories();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Storage.isService chooses between package and category wording here and again for the
        // labels below.
        if (Storage.isService(context))
            toolbar.setTitle(getString(R.string.item_packages));
        else
        toolbar.setTitle(R.string.item_categories);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listCategories = findViewById(R.id.listCategories);
        // Both grids use three columns per row.
        listCategories.setLayoutManager(new GridLayoutManager(context, 3));
        listCategories2 = findViewById(R.id.listCategories2);
        listCategories2.setLayoutManager(new GridLayoutManager(context, 3));

        TextView textCategoryNote = findViewById(R.id.textCategoryNote);
        TextView textCategoryNote2 = findViewById(R.id.textCategoryNote2);
        TextView textCategoryTitle = findViewById(R.id.textCategoryTitle);
        TextView textDefaultCategoryTitle = findViewById(R.id.textDefaultCategoryTitle);

        if (Storage.isService(context)) {

            // The note template takes a singular word and a sub-level word, so the same string
            // reads correctly for packages or categories.
            textCategoryNote.setText(getString(
                    R.string.item_category_note,
                    getString(R.string.item_package),
                    getString(R.string.item_sub_packages)
            ));

            textCategoryNote2.setText(getString(
                    R.string.item_category_note2,
                    getString(R.string.item_package)
            ));

            textCategoryTitle.setText(getString(R.string.item_packages_title));
            textDefaultCategoryTitle.setText(getString(R.string.item_packages_default_title));

        } else {

            textCategoryNote.setText(getString(
                    R.string.item_category_note,
                    getString(R.string.item_category),
                    getString(R.string.item_sub_categories)
            ));

            textCategoryNote2.setText(getString(
                    R.string.item_category_note2,
                    getString(R.string.item_category)
            ));

            textCategoryTitle.setText(getString(R.string.item_categories_title));
            textDefaultCategoryTitle.setText(getString(R.string.item_categories_default_title));
        }
    }

    public void addCategory(View view) {
        Intent intent = new Intent(context, AddCategoryActivity.class);
        // AddCategoryActivity gets key_id "0". Its RESULT_OK under RC_UPDATE triggers a reload.
        intent.putExtra("key_id", "0");
        startActivityForResult(intent, Const.RC_UPDATE);
        Transitions.startActivity(context);
    }

    /**
     * When offline, only the no-internet dialog is shown. Otherwise it shows the overlay, which
     * also hides both empty labels, and queues a POST whose handlers refill or clear the grids.
     */
    private void getCategories() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            String tag_json_obj = "json_category_req";
            Map<String, String> params = new HashMap<>();
            // parent and store_id are sent empty, and only created_by carries the user's store id.
            params.put("parent", "");
            params.put("store_id", "");
            params.put("created_by", Storage.userStoreId(context));
            Log.d(TAG, "getCategories: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params, response -> {
                showProgress(false);
                Log.d(TAG, "getCategories: response = " + response.toString());
                try {
                    // An empty reply object, or a false "responce" flag, hides the overlay but
                    // leaves the grids and labels as they were.
                    if (response.length() > 0) {
                        // getBoolean throws if "responce" is missing, which ends in the catch
                        // block below as a toast.
                        boolean success = response.getBoolean("responce");
                        if (success) {
                            JSONArray dataArr = response.getJSONArray("data");
                            ArrayList<Category> categories = new ArrayList<>();

                            if (dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject categoryObj = dataArr.getJSONObject(i);
                                    Category category = new Category();
                                    category.setId(categoryObj.getString("id"));
                                    category.setImage(categoryObj.getString("image"));
                                    category.setParentCategoryId(categoryObj.getString("parent"));
                                    // optString yields an empty string when store_id is absent
                                    // instead of throwing like the getString calls around it, so a
                                    // missing store_id does not abort the parse.
                                    category.setCreatedBy(categoryObj.optString("store_id"));
                                    String title = categoryObj.getString("title");
                                    category.setTitle(title);
                                    // The comparison ignores case, so "All" or "ALL" is dropped;
                                    // if every entry is dropped, setData receives an empty list
                                    // and shows both empty labels.
                                    if (!title.toLowerCase().equals("all")) {
                                        categories.add(category);
                                    }
                                }
                                // setData runs only when the array had at least one element.
                                setData(categories);
                            } else {
                                Log.e(TAG, "getCategories: Data array is empty");
                                // Clearing the adapters removes rows from an earlier load before
                                // the empty labels appear.
                                listCategories.setAdapter(null);
                                listCategories2.setAdapter(null);
                                showNoRecord(true);
                                showNoRecord2(true);
                            }
                        }
                    }
                } catch (JSONException je) {
                    Log.e(TAG, "getCategories: " + je.getMessage());
                    Alerts.toast(context, je.getMessage());
                }
            }, error -> {
                showProgress(false);
                Log.e(TAG, "getCategories: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof  NoConnectionError) {
                    Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                }
            });
            // The tag names this request in the shared queue.
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Splits the list by createdBy against the user's store id. For example, with a user store id
     * of 7, an entry with store_id 7 goes to the first grid and one with 3 goes to the default
     * grid. Each grid gets a fresh adapter or, when its share is empty, no adapter and its empty
     * label.
     */
    private void setData(ArrayList<Category> categories) {
        if (categories.size() > 0) {

            ArrayList<Category> userCategories = new ArrayList<>();
            ArrayList<Category> defaultCategories = new ArrayList<>();

            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                // equals is called on createdBy, which optString never leaves null.
                if (category.getCreatedBy().equals(Storage.userStoreId(context))) {
                    userCategories.add(category);
                } else {
                    defaultCategories.add(category);
                }
            }

            if (userCategories.size() > 0) {
                final CategoryAdapter categoryAdapter = new CategoryAdapter(userCategories, false);
                listCategories.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();

                // A tap sends the category to MySubCategoriesActivity as JSON in "data", the same
                // extra EditCategoryActivity decodes.
                categoryAdapter.setOnCategoryClickListener(category -> {
                    Intent intent = new Intent(context, MySubCategoriesActivity.class);
                    intent.putExtra("data", new Gson().toJson(category));
                    startActivity(intent);
                    Transitions.startActivity(context);
                });

                // Only user-owned categories can be edited, and the result arrives in
                // onActivityResult.
                categoryAdapter.setOnCategoryLongClickListener(category -> {
                    Intent intent = new Intent(context, EditCategoryActivity.class);
                    intent.putExtra("data", new Gson().toJson(category));
                    // RC_EDIT_CATEGORY is handled in onActivityResult and reloads after a
                    // successful edit.
                    startActivityForResult(intent, Const.RC_EDIT_CATEGORY);
                    Transitions.startActivity(context);
                });
            } else {
                listCategories.setAdapter(null);
                showNoRecord(true);
            }

            if (defaultCategories.size() > 0) {
                final CategoryAdapter categoryAdapter = new CategoryAdapter(defaultCategories, false);
                listCategories2.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();

                categoryAdapter.setOnCategoryClickListener(category -> {
                    Intent intent = new Intent(context, MySubCategoriesActivity.class);
                    intent.putExtra("data", new Gson().toJson(category));
                    startActivity(intent);
                    Transitions.startActivity(context);
                });

                // Default entries answer a long press with a toast instead of opening the editor.
                categoryAdapter.setOnCategoryLongClickListener(category -> {
                    Alerts.toast(context, "You can not edit 'Default Categories'");
                });
            } else {
                listCategories2.setAdapter(null);
                showNoRecord2(true);
            }

        } else {
            listCategories.setAdapter(null);
            listCategories2.setAdapter(null);
            showNoRecord(true);
            showNoRecord2(true);
        }
    }

    /**
     * Showing the overlay hides both empty labels; hiding it leaves them untouched.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            showNoRecord(false);
            showNoRecord2(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Showing a label hides the overlay. The two helpers call each other only with opposite flags,
     * and the branch that is called makes no further calls, so the calls do not loop.
     */
    private void showNoRecord(boolean show) {
        TextView textNoRecord = findViewById(R.id.textNoRecord);
        if (show) {
            showProgress(false);
            textNoRecord.setVisibility(View.VISIBLE);
        } else {
            textNoRecord.setVisibility(View.GONE);
        }
    }

    private void showNoRecord2(boolean show) {
        TextView textNoRecord2 = findViewById(R.id.textNoRecord2);
        if (show) {
            showProgress(false);
            textNoRecord2.setVisibility(View.VISIBLE);
        } else {
            textNoRecord2.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super, so leaving depends on Transitions.finishActivity.
     */
    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both add and edit reload the whole list, but only on RESULT_OK.
        if (requestCode == Const.RC_UPDATE && resultCode == RESULT_OK) {
            getCategories();
        } else if (requestCode == Const.RC_EDIT_CATEGORY && resultCode == RESULT_OK) {
            getCategories();
        }
    }
}
