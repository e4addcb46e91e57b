/*
 * Creates a product from a picked image, a category and sub-category, and name, description, MRP,
 * rate, stock and unit fields, with up to three extra variant rows that can be revealed and
 * removed. init wires the views and starts the category chain: with a preset category id from the
 * intent, getCategoryDetails fetches its parent and getCategories then fills the top-level spinner
 * with that parent preselected, while a chosen parent triggers getSubCategories. Both spinners
 * write the shared categoryId field, so the spinner that reported last decides the id that
 * addOrUpdateProduct sends. addOrUpdateProduct checks the fields in a fixed order, converts the
 * picked image and posts everything as a multipart form through Retrofit, opening the product
 * history screen on success. variantNum and variantArr track the extra variant rows and grow and
 * shrink together.
 */
package quabelia.city.driver.acts.products;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Category;
import quabelia.city.driver.retrofit.PostDataService;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.FileUtils;
import quabelia.city.driver.utils.Permission;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddProductWithVariantActivity extends AppCompatActivity {

    /**
     * Holds the Activity itself so that lambdas and anonymous listeners can pass it wherever a
     * Context is needed.
     */
    private Context context = this;
    private String TAG = AddProductWithVariantActivity.class.getSimpleName();

    // UI
    private RelativeLayout layoutParent, layoutSubCategories;
    private ImageView imgProduct;
    /**
     * Fields without a number belong to the base product; the sets ending in 2, 3 and 4 belong to
     * the extra variant rows of the same number.
     */
    private TextInputEditText
            fieldName, fieldDesc, fieldMrp, fieldRate, fieldStock, fieldUnit,
            fieldMrp2, fieldRate2,fieldStock2, fieldUnit2,
            fieldMrp3, fieldRate3,fieldStock3, fieldUnit3,
            fieldMrp4, fieldRate4,fieldStock4, fieldUnit4;
    private LinearLayout layoutVariant2, layoutVariant3, layoutVariant4, btnAddVariant;
    /**
     * Only the remove button of the highest shown variant row is visible at a time, and
     * textMaxVariants appears once row 4 is shown.
     */
    private TextView btnRemoveVariant2, btnRemoveVariant3, btnRemoveVariant4, textMaxVariants;

    // Variables
    private Uri imgUri;
    /**
     * categoryId holds the id from whichever spinner reported a selection last, with empty meaning
     * none chosen. preDefinedCategoryId stays empty unless the intent carries key_id.
     */
    private String categoryId = "", preDefinedCategoryId = "";
    /**
     * Counts the variant rows on screen including the base one, so it runs from 1 to 4, and the
     * extra rows are numbered 2 to 4.
     */
    private int variantNum = 1;
    /**
     * Holds one placeholder object per extra variant row, in row order: variant n sits at index n
     * - 2, so its length stays at variantNum - 1 while the add and remove handlers keep step.
     */
    private JSONArray variantArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product_with_variant);

        init();
    }

    private void init() {
        // Receive stuff from calling activity
        if (getIntent().hasExtra("key_id")) {
            // The same id is passed on to the history screen in showHistory.
            preDefinedCategoryId = getIntent().getStringExtra("key_id");
            Log.d(TAG, "init: preDefinedCategoryId = " + preDefinedCategoryId);
        }

        // Init
        variantArr = new JSONArray();

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Add New Product");
        }

        // UI
        layoutParent = findViewById(R.id.layoutParent);
        imgProduct = findViewById(R.id.imgProduct);
        fieldName = findViewById(R.id.fieldName);
        fieldDesc = findViewById(R.id.fieldDesc);
        fieldMrp = findViewById(R.id.fieldMrp);
        fieldRate = findViewById(R.id.fieldRate);
        fieldStock = findViewById(R.id.fieldStock);
        fieldUnit = findViewById(R.id.fieldUnit);
        fieldMrp2 = findViewById(R.id.fieldMrp2);
        fieldRate2 = findViewById(R.id.fieldRate2);
        fieldStock2 = findViewById(R.id.fieldStock2);
        fieldUnit2 = findViewById(R.id.fieldUnit2);
        fieldMrp3 = findViewById(R.id.fieldMrp3);
        fieldRate3 = findViewById(R.id.fieldRate3);
        fieldStock3 = findViewById(R.id.fieldStock3);
        fieldUnit3 = findViewById(R.id.fieldUnit3);
        fieldMrp4 = findViewById(R.id.fieldMrp4);
        fieldRate4 = findViewById(R.id.fieldRate4);
        fieldStock4 = findViewById(R.id.fieldStock4);
        fieldUnit4 = findViewById(R.id.fieldUnit4);
        layoutVariant2 = findViewById(R.id.layoutVariant2);
        // The extra variant rows, the max-variants note and the sub-category block start hidden;
        // the add and remove handlers and category selection reveal them.
        layoutVariant2.setVisibility(View.GONE);
        layoutVariant3 = findViewById(R.id.layoutVariant3);
        layoutVariant3.setVisibility(View.GONE);
        layoutVariant4 = findViewById(R.id.layoutVariant4);
        layoutVariant4.setVisibility(View.GONE);
        btnAddVariant = findViewById(R.id.btnAddVariant);
        // variantNum is raised before addVariant, so the argument is the row number to reveal:
        // with one variant, the first tap shows row 2.
        btnAddVariant.setOnClickListener((View view) -> {
            variantNum++;
            addVariant(variantNum);
        });
        btnRemoveVariant2 = findViewById(R.id.btnRemoveVariant2);
        btnRemoveVariant2.setOnClickListener((View view) -> removeVariant(2));
        btnRemoveVariant3 = findViewById(R.id.btnRemoveVariant3);
        btnRemoveVariant3.setOnClickListener((View view) -> removeVariant(3));
        btnRemoveVariant4 = findViewById(R.id.btnRemoveVariant4);
        btnRemoveVariant4.setOnClickListener((View view) -> removeVariant(4));
        textMaxVariants = findViewById(R.id.textMaxVariants);
        textMaxVariants.setVisibility(View.GONE);
        layoutSubCategories = findViewById(R.id.layoutSubCategories);
        layoutSubCategories.setVisibility(View.GONE);
        ImageView btnHistory = findViewById(R.id.btnHistory);
        btnHistory.setOnClickListener((View view) -> showHistory());

        // Gather data for Categories dropdown
        if (!preDefinedCategoryId.isEmpty())
            getCategoryDetails();
        else
            getCategories("");
    }

    /**
     * Reveals the row for variantNum and gives only that row a visible remove button, so variants
     * can only be removed from the highest down. Row 4 also hides the add button and shows the max
     * note, which caps the rows at four. Each revealed row appends one placeholder to variantArr,
     * and a number outside 2 to 4 only hides the remove buttons.
     */
    private void addVariant(int variantNum) {
        btnRemoveVariant2.setVisibility(View.GONE);
        btnRemoveVariant3.setVisibility(View.GONE);
        btnRemoveVariant4.setVisibility(View.GONE);

        if (variantNum == 2) {
            btnRemoveVariant2.setVisibility(View.VISIBLE);
            layoutVariant2.setVisibility(View.VISIBLE);
            addObjectToVariantArray();
        } else if (variantNum == 3) {
            btnRemoveVariant3.setVisibility(View.VISIBLE);
            layoutVariant3.setVisibility(View.VISIBLE);
            addObjectToVariantArray();
        } else if (variantNum == 4) {
            btnRemoveVariant4.setVisibility(View.VISIBLE);
            layoutVariant4.setVisibility(View.VISIBLE);
            btnAddVariant.setVisibility(View.GONE);
            textMaxVariants.setVisibility(View.VISIBLE);
            addObjectToVariantArray();
        }
    }

    /**
     * Appends an object with empty mrp, price, unit and stock strings to the end of variantArr;
     * these are the keys addOrUpdateProduct reads from each variant.
     */
    private void addObjectToVariantArray() {
        try {
            JSONObject variantObj = new JSONObject();
            variantObj.put("mrp", "");
            variantObj.put("price", "");
            variantObj.put("unit", "");
            variantObj.put("stock", "");
            variantArr.put(variantObj);
        } catch (JSONException e) {
            Log.e(TAG, "addObjectToVariantArray: " + e.getMessage());
            Alerts.toast(context, e.getMessage());
        }
    }

    /**
     * Asks for confirmation, then hides the given row and removes its placeholder at index variant
     * - 2. That is the last element, because only the highest row offers removal. Removing row 3
     * or 4 re-shows the remove button of the row below, making it the next one to go. Confirming
     * also restores the add button, hides the max note and lowers variantNum, while No changes
     * nothing.
     */
    private void removeVariant(int variant) {
        new AlertDialog.Builder(context)
                .setMessage("Do you want to remove this?")
                .setPositiveButton("Yes", (DialogInterface dialog, int which) -> {
                    if (variant == 2) {
                        layoutVariant2.setVisibility(View.GONE);
                        variantArr.remove(0);
                    } else if (variant == 3) {
                        btnRemoveVariant2.setVisibility(View.VISIBLE);
                        layoutVariant3.setVisibility(View.GONE);
                        variantArr.remove(1);
                    } else if (variant == 4) {
                        btnRemoveVariant3.setVisibility(View.VISIBLE);
                        layoutVariant4.setVisibility(View.GONE);
                        variantArr.remove(2);
                    }
                    // isShown is also false when an ancestor is hidden, so this sets VISIBLE
                    // whenever the button is not actually on screen.
                    if (!btnAddVariant.isShown())
                        btnAddVariant.setVisibility(View.VISIBLE);
                    textMaxVariants.setVisibility(View.GONE);
                    variantNum--;
                })
                .setNegativeButton("No", (DialogInterface dialog, int which) -> dialog.dismiss())
                .show();
    }

    /**
     * The View parameter gives this the signature a layout onClick handler needs; it starts
     * ScanNAddActivity and then calls Transitions.startActivity.
     */
    public void openScanner(View view) {
        startActivity(new Intent(context, ScanNAddActivity.class));
        Transitions.startActivity(context);
    }

    /**
     * Looks up the predefined category to learn its parent id, then loads the top-level list with
     * that parent preselected, or with none when the answer gives no parent. An answer or a
     * network error hides the progress bar here; getCategories shows it again and hides it when
     * it responds.
     */
    private void getCategoryDetails() {
        showProgressCategory(true);

        // tag json object request
        String tag_json_obj = "json_category_req";

        // request params
        Map<String, String> params = new HashMap<>();
        params.put("cat_id", preDefinedCategoryId);
        Log.d(TAG, "getCategoryDetails: params = " + params);

        RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORY_DETAILS, params, (JSONObject response) -> {
            showProgressCategory(false);
            Log.d(TAG, "getCategoryDetails: response = " + response.toString());
            try {
                // An empty JSON object is ignored: the progress bar is already hidden and no
                // category list is requested.
                if (response.length() > 0) {
                    // Success is read from the key responce. A missing key throws JSONException,
                    // and the catch still loads the list with nothing preselected.
                    boolean success = response.getBoolean("responce");
                    if (success) {
                        // A parentid that matches no top-level id leaves the spinner on Select.
                        String parentCategoryId = response.getJSONObject("data").getString("parentid");
                        Log.d(TAG, "getCategoryDetails: parentCategoryId = " + parentCategoryId);

                        // Load categories with the parent category preselected
                        getCategories(parentCategoryId);
                    } else {
                        // An unknown preset: the categories load with none preselected, as
                        // without one.
                        getCategories("");
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "getCategoryDetails: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
                getCategories("");
            }
        }, (VolleyError volleyError) -> {
            showProgressCategory(false);
            Log.e(TAG, "getCategoryDetails: " + volleyError.getMessage());
            if ((volleyError instanceof TimeoutError) || (volleyError instanceof NoConnectionError)) {
                Alerts.toast(context, getResources().getString(R.string.connection_time_out));
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Fills the top-level spinner with a leading Select entry of empty id, followed by each
     * returned category. The request always sends an empty parent; the argument only picks the
     * preselected entry, and an empty argument leaves the spinner on Select. A false success flag
     * leaves the screen as it was, while an empty data array shows No Categories Found.
     */
    private void getCategories(String parentCategoryId) {
        showProgressCategory(true);

        // tag json object request
        String tag_json_obj = "json_category_req";

        // request params
        Map<String, String> params = new HashMap<>();
        params.put("parent", "");
        params.put("store_id", "");
        // created_by carries the user's store id from Storage, while store_id is sent empty.
        params.put("created_by", Storage.userStoreId(context));
        Log.d(TAG, "getCategories: params = " + params);

        RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params, (JSONObject response) -> {
            showProgressCategory(false);
            Log.d(TAG, "getCategories: response = " + response.toString());
            try {
                if (response.length() > 0) {
                    boolean success = response.getBoolean("responce");
                    if (success) {
                        JSONArray dataArr = response.getJSONArray("data");
                        ArrayList<Category> categories = new ArrayList<>();
                        if (dataArr.length() > 0) {
                            int defaultCategoryIdPos = 0;
                            // Starting at -1 lets one loop put the Select placeholder at position
                            // 0, so each server item i lands at position i + 1.
                            for (int i = -1; i < dataArr.length(); i++) {
                                Category category = new Category();
                                if (i == -1) {
                                    category.setId("");
                                    category.setTitle("Select");
                                } else {
                                    // Example: if parentCategoryId equals the id of data[2],
                                    // defaultCategoryIdPos becomes 3, because Select occupies
                                    // position 0.
                                    JSONObject categoryObj = dataArr.getJSONObject(i);
                                    category.setId(categoryObj.getString("id"));
                                    category.setTitle(categoryObj.getString("title"));
                                    category.setImage(categoryObj.getString("image"));
                                    // Get default predefined category
                                    if (!parentCategoryId.isEmpty() && categoryObj.getString("id").equals(parentCategoryId))
                                        defaultCategoryIdPos = i + 1;
                                }
                                categories.add(category);
                            }

                            // Create adapter
                            ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories);
                            categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // Pass adapter to UI
                            Spinner spinnerCategory = findViewById(R.id.spinnerCategory);
                            spinnerCategory.setAdapter(categoryAdapter);
                            if (!parentCategoryId.isEmpty()) {
                                // Looks up the chosen entry in the adapter to get the index for
                                // setSelection; with no match, defaultCategoryIdPos stays 0, which
                                // is Select.
                                int spinnerPosition = categoryAdapter.getPosition(categories.get(defaultCategoryIdPos));
                                spinnerCategory.setSelection(spinnerPosition);
                            }
                            // The listener is attached after setSelection. A Spinner reports its
                            // selection once it is laid out, so a preselected parent still reaches
                            // onItemSelected and loads its sub-categories.
                            spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    Category category = (Category) parent.getSelectedItem();
                                    // Writes the shared categoryId before the sub-category
                                    // request, so the parent id is what would be uploaded until
                                    // the sub-category spinner reports.
                                    categoryId = category.getId();
                                    Log.d(TAG, "onItemSelected: categoryId = " + categoryId);
                                    if (!categoryId.isEmpty()) {
                                        // Get sub categories based on parent category
                                        getSubCategories(categoryId);
                                        layoutSubCategories.setVisibility(View.VISIBLE);
                                    } else {
                                        // No category selected - hide sub category layout
                                        layoutSubCategories.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } else {
                            Log.e(TAG, "getCategories: Data array is empty");
                            Alerts.toast(context, "No Categories Found");
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "getCategories: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }
        }, (VolleyError volleyError) -> {
            showProgressCategory(false);
            Log.e(TAG, "getCategories: " + volleyError.getMessage());
            if ((volleyError instanceof TimeoutError) || (volleyError instanceof NoConnectionError)) {
                Alerts.toast(context, getResources().getString(R.string.connection_time_out));
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Looks the bar up on each call; getCategoryDetails and getCategories both drive this one bar.
     */
    private void showProgressCategory(boolean show) {
        ProgressBar progressBarCategory = findViewById(R.id.progressBarCategory);
        if (show)
            progressBarCategory.setVisibility(View.VISIBLE);
        else
            progressBarCategory.setVisibility(View.GONE);
    }

    /**
     * Fills the sub-category spinner for the chosen parent, again behind a Select entry of empty
     * id, and drops any item titled all in any letter case. Its listener overwrites the shared
     * categoryId, so once this list loads with items, picking Select clears the choice and
     * addOrUpdateProduct asks for a category again. An empty data array only shows No Categories
     * Found and leaves the spinner and categoryId as they were.
     */
    private void getSubCategories(String parentCategoryId) {
        showProgressSubCategory(true);

        // tag json object request
        String tag_json_obj = "json_category_req";

        // request params
        Map<String, String> params = new HashMap<>();
        // Unlike getCategories, this request sends the chosen parent id as parent.
        params.put("parent", parentCategoryId);
        params.put("store_id", "");
        params.put("created_by", Storage.userStoreId(context));
        Log.d(TAG, "getSubCategories: params = " + params);

        RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params, (JSONObject response) -> {
            showProgressSubCategory(false);
            Log.d(TAG, "getSubCategories: response = " + response.toString());
            try {
                if (response.length() > 0) {
                    boolean success = response.getBoolean("responce");
                    if (success) {
                        JSONArray dataArr = response.getJSONArray("data");
                        ArrayList<Category> subCategories = new ArrayList<>();
                        if (dataArr.length() > 0) {
                            int defaultCategoryIdPos = 0;
                            for (int i = -1; i < dataArr.length(); i++) {
                                Category subCategory = new Category();
                                if (i == -1) {
                                    subCategory.setId("");
                                    subCategory.setTitle("Select");
                                } else {
                                    JSONObject subCategoryObj = dataArr.getJSONObject(i);
                                    subCategory.setId(subCategoryObj.getString("id"));
                                    subCategory.setTitle(subCategoryObj.getString("title"));
                                    subCategory.setImage(subCategoryObj.getString("image"));
                                    // Get default predefined category, at the position it takes
                                    // in the list below ("Select" first, "all" left out)
                                    if (!parentCategoryId.isEmpty() && subCategoryObj.getString("id").equals(preDefinedCategoryId)) {
                                        // Example: data [All, A, B] with B preset gives the list
                                        // [Select, A, B], and when B is reached the size is 2,
                                        // which is its position.
                                        defaultCategoryIdPos = subCategories.size();
                                    }
                                }

                                // Add value that aren't "All"
                                if (!subCategory.getTitle().toLowerCase().equals("all"))
                                    subCategories.add(subCategory);
                            }

                            // Create adapter
                            ArrayAdapter<Category> subCategoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, subCategories);
                            subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // Pass adapter to UI
                            Spinner spinnerSubCategory = findViewById(R.id.spinnerSubCategory);
                            spinnerSubCategory.setAdapter(subCategoryAdapter);
                            // The only caller passes a non-empty id, so the spinner is set to
                            // either the preset sub-category or Select at position 0.
                            if (!parentCategoryId.isEmpty()) {
                                int spinnerPosition = subCategoryAdapter.getPosition(subCategories.get(defaultCategoryIdPos));
                                spinnerSubCategory.setSelection(spinnerPosition);
                            }
                            spinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    Category category = (Category) parent.getSelectedItem();
                                    // Replaces the parent's id with the sub-category's id, or with
                                    // an empty id for Select; this is the value uploaded as
                                    // cat_id.
                                    categoryId = category.getId();
                                    Log.d(TAG, "onItemSelected: categoryId = " + categoryId);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } else {
                            Log.e(TAG, "getSubCategories: Data array is empty");
                            Alerts.toast(context, "No Categories Found");
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "getSubCategories: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }
        }, (VolleyError volleyError) -> {
            showProgressSubCategory(false);
            Log.e(TAG, "getSubCategories: " + volleyError.getMessage());
            if ((volleyError instanceof TimeoutError) || (volleyError instanceof NoConnectionError)) {
                Alerts.toast(context, getResources().getString(R.string.connection_time_out));
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void showProgressSubCategory(boolean show) {
        ProgressBar progressBarSubCategory = findViewById(R.id.progressBarSubCategory);
        if (show)
            progressBarSubCategory.setVisibility(View.VISIBLE);
        else
            progressBarSubCategory.setVisibility(View.GONE);
    }

    /**
     * The image chooser opens only when both storage permissions are held. Otherwise they are
     * requested with code RC_READ_N_WRITE_EXTERNAL_STORAGE, and the user must tap again after
     * granting, because onRequestPermissionsResult only shows a toast.
     */
    public void pickImage(View view) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Permission.hasPermissions(context, permissions)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code RC_PICK_IMAGE is the one matched in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Select image"), Const.RC_PICK_IMAGE);
        } else
            ActivityCompat.requestPermissions(this, permissions, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Checks the base fields, passes the image through FileUtils.convertImage with a .png
     * extension, and uploads the product as a multipart form through PostDataService.addProduct.
     * MRP, rate and stock must parse as whole numbers of at least 1. On success it calls
     * FileUtils.deleteUploadDirectory and opens the history screen.
     */
    public void addOrUpdateProduct(View view) {
        // Collect UI values in variables
        final String name = Objects.requireNonNull(fieldName.getText()).toString();
        final String desc = Objects.requireNonNull(fieldDesc.getText()).toString();
        final String mrp = Objects.requireNonNull(fieldMrp.getText()).toString();
        final String rate = Objects.requireNonNull(fieldRate.getText()).toString();
        final String stock = Objects.requireNonNull(fieldStock.getText()).toString();
        final String unit = Objects.requireNonNull(fieldUnit.getText()).toString();

        // Example: an MRP of 9.5 or an empty MRP field parses to 0 through parseIntOrZero and
        // fails this check, reported below as Mrp is required.
        if (imgUri != null && !categoryId.isEmpty() && !name.isEmpty() && !desc.isEmpty() && parseIntOrZero(mrp) > 0 && parseIntOrZero(rate) > 0 && parseIntOrZero(stock) > 0 && !unit.isEmpty()) {

            // Check variant entries
            try {
                for (int i = 0; i < variantArr.length(); i++) {
                    JSONObject variantObj = variantArr.getJSONObject(i);
                    if (!variantObj.getString("mrp").isEmpty() && !variantObj.getString("price").isEmpty() && !variantObj.getString("unit").isEmpty() && !variantObj.getString("price").isEmpty()) {
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "addOrUpdateProduct: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }

            // The converted Uri replaces the picked one. If conversion fails, imgUri becomes null,
            // so each later tap reports Please select an image until a new image is picked.
            imgUri = FileUtils.convertImage(context, imgUri, ".png");
            if (imgUri == null) {
                Alerts.toast(context, "Failed to convert image");
                return;
            }

            // The progress overlay is shown only after conversion succeeds, and both Retrofit
            // callbacks hide it again.
            showProgress(true);

            // Each field is sent as a text/plain part; unit_value and subtitle are sent empty and
            // tax as 0, while rewards come from the stored store record.
            RequestBody partStoreId = RequestBody.create(MediaType.parse("text/plain"), Storage.userStoreId(context));
            RequestBody partCategoryId = RequestBody.create(MediaType.parse("text/plain"), categoryId);
            RequestBody partName = RequestBody.create(MediaType.parse("text/plain"), name);
            RequestBody partDesc = RequestBody.create(MediaType.parse("text/plain"), desc);
            RequestBody partMrp = RequestBody.create(MediaType.parse("text/plain"), mrp);
            RequestBody partRate = RequestBody.create(MediaType.parse("text/plain"), rate);
            RequestBody partStock = RequestBody.create(MediaType.parse("text/plain"), stock);
            RequestBody partReward = RequestBody.create(MediaType.parse("text/plain"), Storage.userStore(context).getRewards());
            RequestBody partUnit = RequestBody.create(MediaType.parse("text/plain"), unit);
            RequestBody partUnitValue = RequestBody.create(MediaType.parse("text/plain"), "");
            RequestBody partTax = RequestBody.create(MediaType.parse("text/plain"), "0");
            RequestBody partSubTitle = RequestBody.create(MediaType.parse("text/plain"), "");

            // The file is read from the path FileUtils resolves for the converted Uri, using the
            // same .png extension as the conversion.
            File file = new File(FileUtils.getFilePathFromURI(context, imgUri, ".png"));
            RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);

            // Create a map of data
            Map<String, RequestBody> formData = new HashMap<>();
            formData.put("rewards", partReward);
            formData.put("store_id", partStoreId);
            formData.put("prod_title", partName);
            formData.put("prod_subtitle", partSubTitle);
            formData.put("cat_id", partCategoryId);
            formData.put("price", partRate);
            formData.put("mrp", partMrp);
            formData.put("unit_value", partUnitValue);
            formData.put("unit", partUnit);
            formData.put("tax", partTax);
            formData.put("product_description", partDesc);
            formData.put("stockqty", partStock);
            // The quotes in this key close the part name and add a filename attribute when the key
            // is written into the part's Content-Disposition header, so prod_img arrives as a file
            // named MyImage.png.
            formData.put("prod_img\"; filename=\"MyImage.png\"", image);
            Log.d(TAG, "updateProfile: formData = " + formData);

            Gson gson = new GsonBuilder().setLenient().create();
            // A Retrofit client is built on each upload against BaseURL.URL_BASE. The reply is
            // taken as a raw ResponseBody, so the Gson converter does not parse it.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(BaseURL.URL_BASE).addConverterFactory(GsonConverterFactory.create(gson)).build();
            PostDataService postDataService = retrofit.create(PostDataService.class);
            Call<ResponseBody> call = postDataService.addProduct(formData);
            // enqueue runs the call off the main thread, and on Android both callbacks arrive on
            // the main thread, which lets them touch views.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    showProgress(false);
                    if (response.body() != null) {
                        try {
                            // string() consumes the body, so it is read once into json.
                            String json = response.body().string();
                            Log.d(TAG, "onResponse: updateProfile -> json = " + json);
                            try {
                                JSONObject respObj = new JSONObject(json);
                                // Success is read from the key response; false shows the server's
                                // message, and a missing key ends in the JSONException toast.
                                if (respObj.getBoolean("response")) {
                                    Alerts.toast(context, "Successful");
                                    FileUtils.deleteUploadDirectory();
                                    showHistory();
                                } else Alerts.toast(context, respObj.getString("message"));
                            } catch (JSONException e) {
                                Log.e(TAG, "doInBackground: updateProfile -> " + e.getMessage());
                                Alerts.toast(context, "doInBackground: updateProfile -> " + e.getMessage());
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "onResponse: updateProfile -> " + e.getMessage());
                            Alerts.toast(context, "onResponse: updateProfile -> " + e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "onResponse: updateProfile -> response.body is null");
                        Alerts.toast(context, "updateProfile -> response.body is null");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    showProgress(false);
                    Log.e(TAG, "onFailure: updateProfile -> " + t.getMessage());
                    Alerts.toast(context, "onFailure: updateProfile -> " + t.getMessage());
                }
            });
        } else {
            // Repeats the checks above in the same order, so only the first failing one is
            // reported. Focusing the field before setError puts the cursor on it.
            if (imgUri == null)
                Alerts.snackBar(layoutParent, "Please select an image");
            else if (categoryId.isEmpty())
                Alerts.snackBar(layoutParent, "Please select a category");
            else if (name.isEmpty()) {
                fieldName.requestFocus();
                fieldName.setError("Name is required");
            } else if (desc.isEmpty()) {
                fieldDesc.requestFocus();
                fieldDesc.setError("Desc is required");
            } else if (parseIntOrZero(mrp) < 1) {
                fieldMrp.requestFocus();
                fieldMrp.setError("Mrp is required");
            } else if (parseIntOrZero(rate) < 1) {
                fieldRate.requestFocus();
                fieldRate.setError("Rate is required");
            } else if (parseIntOrZero(stock) < 1) {
                fieldStock.requestFocus();
                fieldStock.setError("Stock is required");
            } else if (unit.isEmpty()) {
                fieldUnit.requestFocus();
                fieldUnit.setError("Unit is required");
            }
        }
    }

    // Empty or non-numeric input counts as 0 so it is reported as missing
    private int parseIntOrZero(String value) {
        try {
            // Example: "12" gives 12, while "12.5", " 12" or an empty string gives 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        layoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the history screen, passing on the preset category id when there is one, then calls
     * Transitions.finishActivity for this screen.
     */
    private void showHistory() {
        Intent intent = new Intent(context, ProductsHistoryActivity.class);
        // Pass predefined category id
        if (!preDefinedCategoryId.isEmpty()) {
            intent.putExtra("key_id", preDefinedCategoryId);
        }
        startActivity(intent);
        Transitions.finishActivity(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful RC_PICK_IMAGE result with a data Uri replaces imgUri and the preview,
        // so a cancelled pick keeps any earlier image.
        if ((requestCode == Const.RC_PICK_IMAGE) && (resultCode == RESULT_OK)) {
            if ((data != null) && (data.getData() != null)) {
                imgUri = data.getData();
                imgProduct.setImageURI(imgUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Const.RC_READ_N_WRITE_EXTERNAL_STORAGE: {
                // grantResults follows the order of the permissions array, so index 0 is
                // READ_EXTERNAL_STORAGE as listed in pickImage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "onRequestPermissionsResult: Permission granted");
                    Alerts.toast(context, "Permission granted");
                } else {
                    Log.e(TAG, "onRequestPermissionsResult: Permission denied");
                    Alerts.toast(context, "Permission denied");
                }
                break;
            }
            // Any other request code lands here. This screen only requests code
            // RC_READ_N_WRITE_EXTERNAL_STORAGE.
            default:
                Log.e(TAG, "onRequestPermissionsResult: Permission request was canceled");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Routes the toolbar's up arrow through onBackPressed, so it closes the screen the same
        // way as the back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; leaving the screen goes through Transitions.finishActivity instead.
        Transitions.finishActivity(context);
    }
}
