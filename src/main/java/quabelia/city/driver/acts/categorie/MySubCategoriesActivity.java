/*
 * Shows the sub categories under one parent category, which arrives as JSON in the "data" extra,
 * in two three-column grids: those whose creator matches this store's id from Storage, and all the
 * others. onCreate decodes the parent and sets up the views in init, then getCategories posts the
 * parent id and store id and hands the parsed list to setData. setData splits that list and wires
 * tap and long-press handlers for each grid. showProgress, showNoRecord and showNoRecord2 toggle
 * the progress overlay and the two empty-state texts, and they call each other. Adding a sub
 * category, or editing one of the store's own, runs getCategories again when the child returns
 * RESULT_OK.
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
import quabelia.city.driver.acts.products.AddProductActivity;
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

public class MySubCategoriesActivity extends AppCompatActivity {

    private Context context = this;
    private String TAG = MySubCategoriesActivity.class.getSimpleName();

    private RecyclerView listCategories, listCategories2;
    /**
     * The parent category decoded in init. Its id is the "parent" request parameter, and it is
     * forwarded to AddCategoryActivity; the loop in getCategories uses a local of the same name
     * and leaves this field alone.
     */
    private Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sub_categories);
        // init has to run first, because getCategories reads category and both list fields that
        // init assigns.
        init();
        getCategories();
    }

    private void init() {
        String jsonCategory = getIntent().getStringExtra("data");
        Log.d(TAG, "init: jsonCategory = " + jsonCategory);
        // The caller must put the parent under "data". Later lines dereference category and its
        // creator without any null check.
        category = new Gson().fromJson(jsonCategory, Category.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Storage.isService picks between package and category wording, both here and for the
        // texts further down.
        if (Storage.isService(context)){
            toolbar.setTitle(getString(R.string.item_sub_packages));
        }else {
            toolbar.setTitle(getString(R.string.item_sub_categories));
        }
        toolbar.setSubtitle(category.getTitle());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listCategories = findViewById(R.id.listCategories);
        listCategories.setLayoutManager(new GridLayoutManager(context, 3));
        listCategories2 = findViewById(R.id.listCategories2);
        listCategories2.setLayoutManager(new GridLayoutManager(context, 3));

        // When the parent was created by this store, the default grid section and the title above
        // the store's own grid are hidden, so only the store's list shows.
        if (category.getCreatedBy().equals(Storage.userStoreId(context))) {
            findViewById(R.id.layoutDefaultList).setVisibility(View.GONE);
            findViewById(R.id.textCategoryTitle).setVisibility(View.GONE);
        }

        TextView textCategoryNote =  findViewById(R.id.textCategoryNote);
        TextView textCategoryTitle =  findViewById(R.id.textCategoryTitle);
        TextView textDefaultCategoryTitle =  findViewById(R.id.textDefaultCategoryTitle);

        if (Storage.isService(context)) {
            textCategoryNote.setText(getString(R.string.item_category_note3, getString(R.string.item_sub_package)));
            textCategoryTitle.setText(getString(R.string.item_sub_packages_title));
            textDefaultCategoryTitle.setText(getString(R.string.item_sub_packages_default_title));
        }else {
            textCategoryNote.setText(getString(R.string.item_category_note3, getString(R.string.item_sub_categories)));
            textCategoryTitle.setText(getString(R.string.item_sub_categories_title));
            textDefaultCategoryTitle.setText(getString(R.string.item_sub_categories_default_title));
        }
    }

    /**
     * Passes the parent as JSON under "key_id" and waits for RC_UPDATE, which onActivityResult
     * turns into a reload.
     */
    public void addCategory(View view) {
        Intent intent = new Intent(context, AddCategoryActivity.class);
        intent.putExtra("key_id", new Gson().toJson(category));
        startActivityForResult(intent, Const.RC_UPDATE);
        Transitions.startActivity(context);
    }

    private void getCategories() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            String tag_json_obj = "json_category_req";
            Map<String, String> params = new HashMap<>();
            params.put("parent", category.getId());
            params.put("store_id", "");
            params.put("created_by", Storage.userStoreId(context));
            Log.d(TAG, "getCategories: params = " + params);
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                    BaseURL.URL_GET_CATEGORIES,
                    params,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getCategories: response = " + response.toString());
                        try {
                            // An empty JSON object or a false "responce" flag leaves both grids as
                            // they were and shows no message. Only the progress overlay is hidden
                            // by then.
                            if (response.length() > 0) {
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
                                            // optString lets a missing store_id pass without
                                            // throwing. A missing key read by the getString calls
                                            // around it jumps to the catch, and the whole list is
                                            // dropped.
                                            category.setCreatedBy(categoryObj.optString("store_id"));
                                            String title = categoryObj.getString("title");
                                            category.setTitle(title);
                                            // Titles equal to "all" in any letter case, such as
                                            // "All" or "ALL", are left out. If every entry is one
                                            // of those, setData gets an empty list and both empty
                                            // texts show.
                                            if (!title.toLowerCase().equals("all"))
                                                categories.add(category);
                                        }
                                        setData(categories);
                                    } else {
                                        Log.e(TAG, "getCategories: Data array is empty");
                                        listCategories.setAdapter(null);
                                        listCategories2.setAdapter(null);
                                        showNoRecord(true);
                                        showNoRecord2(true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getCategories: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        showProgress(false);
                        Log.e(TAG, "getCategories: " + error.getMessage());
                        // Only timeouts and lost connections are reported to the user. Any other
                        // error is just logged.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                        }
                    }
            );
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Splits by creator against this store's id. For example, with store id "7" and entries
     * created by "7", "3" and "7", the first grid gets two items and the second gets one. Each
     * grid falls back to its own empty text independently of the other.
     */
    private void setData(ArrayList<Category> categories) {
        if (categories.size() > 0) {

            ArrayList<Category> userCategories = new ArrayList<>();
            ArrayList<Category> defaultCategories = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                if (category.getCreatedBy().equals(Storage.userStoreId(context))) {
                    userCategories.add(category);
                } else {
                    defaultCategories.add(category);
                }
            }

            if (userCategories.size() > 0) {
                CategoryAdapter categoryAdapter = new CategoryAdapter(userCategories, false);
                listCategories.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();
                // A tap in either grid opens AddProductActivity with the sub category's id under
                // "key_id".
                categoryAdapter.setOnCategoryClickListener(category -> {
                    startActivity(new Intent(context, AddProductActivity.class)
                            .putExtra("key_id", category.getId()));
                    Transitions.startActivity(context);
                });
                // Only the store's own sub categories open the editor. RC_EDIT_CATEGORY lets
                // onActivityResult reload the lists on success.
                categoryAdapter.setOnCategoryLongClickListener(category -> {
                    startActivityForResult(new Intent(context, EditCategoryActivity.class)
                            .putExtra("data", new Gson().toJson(category)), Const.RC_EDIT_CATEGORY);
                    Transitions.startActivity(context);
                });
            } else {
                // Only this grid is cleared here; the default grid is handled separately below.
                listCategories.setAdapter(null);
                showNoRecord(true);
            }

            if (defaultCategories.size() > 0) {
                CategoryAdapter categoryAdapter = new CategoryAdapter(defaultCategories, false);
                listCategories2.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();
                categoryAdapter.setOnCategoryClickListener(category -> {
                    startActivity(new Intent(context, AddProductActivity.class)
                            .putExtra("key_id", category.getId()));
                    Transitions.startActivity(context);
                });
                // Default entries answer a long press with a toast instead of opening the editor.
                categoryAdapter.setOnCategoryLongClickListener(category -> {
                    Alerts.toast(context, "You can not edit 'Default Sub Categories'");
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
     * Showing progress first hides both empty texts, so a reload does not leave an old message
     * behind. The mutual calls end after one step: showProgress(true) calls showNoRecord with
     * false, and showNoRecord(true) calls showProgress with false, and neither of those calls
     * back.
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
        // The toolbar's up arrow takes the same exit as the back key. super is still called
        // afterwards for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is handled only by Transitions.finishActivity; super.onBackPressed is not called.
        Transitions.finishActivity(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_UPDATE comes from addCategory and RC_EDIT_CATEGORY from the edit long press. Either
        // one reloads the lists only when the child returned RESULT_OK.
        if (requestCode == Const.RC_UPDATE && resultCode == RESULT_OK) {
            getCategories();
        } else if (requestCode == Const.RC_EDIT_CATEGORY && resultCode == RESULT_OK) {
            getCategories();
        }
    }

}
