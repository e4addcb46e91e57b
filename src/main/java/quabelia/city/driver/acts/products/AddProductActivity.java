/*
 * Lets a store user create a product, or a service when Storage.isService is set, by filling in a
 * form and uploading it as a multipart request. init adapts the form to the mode. It then either
 * resolves the "key_id" category through getCategoryDetails or goes straight to getCategories.
 * Choosing a category in that spinner runs getSubCategories, and both spinners write the shared
 * categoryId that addOrUpdateProduct sends as cat_id. Category lookups are Volley requests added
 * to the app's queue, while the upload builds its own Retrofit client. After a confirmed upload
 * the screen moves to the history list, passing key_id on when one was given.
 */
package quabelia.city.driver.acts.products;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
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
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Permission;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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

/**
 * The public handlers that take a View (openScanner, pickBarCode, pickImage, addOrUpdateProduct,
 * showHistory) have the signature Android needs for onClick handlers named in a layout.
 */
public class AddProductActivity extends AppCompatActivity {

    /**
     * Holds the activity itself, so the anonymous listeners and callbacks below can reach it where
     * this would mean the listener.
     */
    private Context context = this;
    private String TAG = AddProductActivity.class.getSimpleName();

    private RelativeLayout layoutParent;
    private RelativeLayout layoutSubCategories;
    private ImageView imgProduct;
    private TextInputEditText fieldName, fieldDesc, fieldMrp, fieldRate, fieldStock, fieldUnit, fieldBarCode;
    /**
     * Null means the upload has no image part. When set, addOrUpdateProduct replaces it with a
     * PNG-converted uri before building the request.
     */
    private Uri imgUri;

    /**
     * Written by both spinner listeners, so it holds the id of the last item reported, category or
     * subcategory. An empty value blocks the upload and triggers the "Please select a category"
     * snackbar.
     */
    private String categoryId = "";
    /**
     * Empty when the intent has no "key_id". A non-empty value sends init through
     * getCategoryDetails, picks the preselected subcategory and is forwarded by showHistory.
     */
    private String preDefinedCategoryId = "";
    /**
     * Becomes true once the description field gains focus. From then on, name edits stop being
     * copied into the description, unless the description is empty.
     */
    private boolean fieldDescClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        init();
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout. It
     * finishes by starting the first network load.
     */
    private void init() {

        if (getIntent().hasExtra("key_id")) {
            preDefinedCategoryId = getIntent().getStringExtra("key_id");
            Log.d(TAG, "init: preDefinedCategoryId = " + preDefinedCategoryId);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The mode is read from Storage on each check, so the title and the field layout below
        // follow the same stored setting.
        if (Storage.isService(context)) {
            toolbar.setTitle("Add New " + getString(R.string.service));
        } else {
            toolbar.setTitle("Add New " + getString(R.string.product));
        }

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutParent = findViewById(R.id.layoutParent);
        imgProduct = findViewById(R.id.imgProduct);
        fieldName = findViewById(R.id.fieldName);
        fieldDesc = findViewById(R.id.fieldDesc);
        fieldMrp = findViewById(R.id.fieldMrp);
        fieldRate = findViewById(R.id.fieldRate);
        fieldStock = findViewById(R.id.fieldStock);
        fieldUnit = findViewById(R.id.fieldUnit);
        fieldBarCode = findViewById(R.id.fieldBarCode);

        layoutSubCategories = findViewById(R.id.layoutSubCategories);
        // Stays hidden until a real category, one with a non-empty id, is chosen in the category
        // spinner.
        layoutSubCategories.setVisibility(View.GONE);

        ImageView btnScan = findViewById(R.id.btnScan);

        TextInputLayout tilCategory = findViewById(R.id.tilCategory);
        TextInputLayout tilSubCategory = findViewById(R.id.tilSubCategory);
        TextInputLayout tilName = findViewById(R.id.tilName);
        TextInputLayout tilUnit = findViewById(R.id.tilUnit);
        TextInputLayout tilStock = findViewById(R.id.tilStock);
        RelativeLayout layoutBarCode = findViewById(R.id.layoutBarCode);

        // Service mode hides scanning, unit, stock and bar code and relabels the category hints.
        // addOrUpdateProduct also skips the stock and unit checks in this mode, so the hidden
        // fields cannot block an upload.
        if (Storage.isService(context)) {

            btnScan.setVisibility(View.GONE);

            tilCategory.setHint(getString(R.string.spinner_package));
            tilSubCategory.setHint(getString(R.string.spinner_sub_package));

            tilName.setHint(getString(R.string.field_service_title));

            tilUnit.setVisibility(View.GONE);
            tilStock.setVisibility(View.GONE);
            layoutBarCode.setVisibility(View.GONE);

        }

        fieldName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the name into the description while the user has not focused the
                // description, or whenever the description is empty. Example: typing "Rice" fills
                // the description with "Rice". After the user focuses it and types "Basmati 1kg",
                // later name edits leave it alone. If the user clears it, the next name edit
                // copies the name again and the flag drops back to false.
                if (!fieldDescClicked | Objects.requireNonNull(fieldDesc.getText()).toString().isEmpty()) {
                    fieldDescClicked = false;
                    fieldDesc.setText(s);
                }
            }
        });

        // Only gaining focus sets the flag. Losing focus leaves it as it is.
        fieldDesc.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                fieldDescClicked = true;
            }
        });


        // With a preset category the parent must be looked up first so both spinners can be
        // preselected. Otherwise the plain list loads with nothing preselected.
        if (!preDefinedCategoryId.isEmpty()) {
            getCategoryDetails();
        } else {
            getCategories("");
        }

    }

    /**
     * Starts the scan screen without waiting for a result. Nothing comes back to this activity
     * from it.
     */
    public void openScanner(View view) {
        startActivity(new Intent(context, ScanNAddActivity.class));
        Transitions.startActivity(context);
    }

    /**
     * The scanned code returns in onActivityResult under RC_BAR_CODE and fills the bar code field.
     */
    public void pickBarCode(View view) {
        startActivityForResult(new Intent(context, ScannerActivity.class), Const.RC_BAR_CODE);
        Transitions.startActivity(context);
    }

    /**
     * Looks up preDefinedCategoryId to find its parent, then chains into getCategories with that
     * parent, or with none when the answer gives no parent. The progress bar shown here is hidden
     * when this request answers or fails; getCategories shows it again until its own response.
     */
    private void getCategoryDetails() {
        if (NetworkUtils.isConnected(context)) {
            showProgressCategory(true);

            String tag_json_obj = "json_category_req";

            Map<String, String> params = new HashMap<>();
            params.put("cat_id", preDefinedCategoryId);

            Log.d(TAG, "getCategoryDetails: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORY_DETAILS, params,
                    response -> {
                        showProgressCategory(false);
                        Log.d(TAG, "getCategoryDetails: response = " + response.toString());
                        try {
                            // An empty JSON object matches no branch, so no category list is
                            // requested in that case.
                            if (response.length() > 0) {
                                // The category endpoints report success under "responce", while
                                // the upload reply in addOrUpdateProduct uses "response". Each key
                                // must match its own endpoint.
                                boolean success = response.getBoolean("responce");
                                if (success) {
                                    // The preset id is treated as a subcategory. Its parent goes
                                    // to getCategories for the category spinner, and
                                    // getSubCategories later matches the preset itself against
                                    // preDefinedCategoryId.
                                    String parentCategoryId = response.getJSONObject("data").getString("parentid");
                                    Log.d(TAG, "getCategoryDetails: parentCategoryId = " + parentCategoryId);
                                    getCategories(parentCategoryId);
                                } else {
                                    // An unknown preset: the categories load with none
                                    // preselected, as without one.
                                    getCategories("");
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getCategoryDetails: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                            // A malformed reply still loads the category list, only without
                            // preselection.
                            getCategories("");
                        }
                    }, error -> {
                showProgressCategory(false);
                Log.e(TAG, "getCategoryDetails: " + error.getMessage());
                // Only timeouts and lost connections reach the user. Other errors are just logged,
                // and on any error getCategories is not called, so the category spinner gets no
                // items.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Builds the category spinner with a "Select" placeholder at position 0 and, when
     * parentCategoryId matches a returned id, preselects that entry. The request itself sends an
     * empty parent whatever the argument holds. The argument only steers preselection. A false
     * "responce" leaves the spinner untouched with no message.
     */
    private void getCategories(String parentCategoryId) {
        if (NetworkUtils.isConnected(context)) {
            showProgressCategory(true);

            String tag_json_obj = "json_category_req";

            Map<String, String> params = new HashMap<>();
            params.put("parent", "");
            params.put("store_id", "");
            params.put("created_by", Storage.userStoreId(context));

            Log.d(TAG, "getCategories: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params,
                    response -> {
                        showProgressCategory(false);
                        Log.d(TAG, "getCategories: response = " + response.toString());
                        try {
                            if (response.length() > 0) {
                                boolean success = response.getBoolean("responce");
                                if (success) {
                                    JSONArray dataArr = response.getJSONArray("data");
                                    ArrayList<Category> categories = new ArrayList<>();
                                    if (dataArr.length() > 0) {
                                        // Position 0 is the placeholder, so an unmatched or empty
                                        // parentCategoryId leaves "Select" chosen.
                                        int defaultCategoryIdPos = 0;
                                        Category category;
                                        // Iteration -1 inserts the placeholder with an empty id,
                                        // which shifts every server entry up by one. Example:
                                        // three returned categories give a list of four, with
                                        // data[1] at position 2.
                                        for (int i = -1; i < dataArr.length(); i++) {
                                            category = new Category();
                                            if (i == -1) {
                                                category.setId("");
                                                category.setTitle("Select");
                                            } else {
                                                JSONObject categoryObj = dataArr.getJSONObject(i);
                                                category.setId(categoryObj.getString("id"));
                                                category.setTitle(categoryObj.getString("title"));
                                                category.setImage(categoryObj.getString("image"));
                                                if (!parentCategoryId.isEmpty() && categoryObj.getString("id").equals(parentCategoryId)) {
                                                    // The +1 accounts for the placeholder. Example: a
                                                    // parent matching data[2] is selected at position 3.
                                                    defaultCategoryIdPos = i + 1;
                                                }
                                            }
                                            categories.add(category);
                                        }
                                        ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories);
                                        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        Spinner spinnerCategory = findViewById(R.id.spinnerCategory);
                                        spinnerCategory.setAdapter(categoryAdapter);

                                        // Without a parent the spinner starts on its first item,
                                        // the placeholder, whose empty id keeps the subcategory
                                        // section hidden.
                                        if (!parentCategoryId.isEmpty()) {
                                            // The item comes from the same list the adapter holds,
                                            // so getPosition returns defaultCategoryIdPos itself.
                                            int spinnerPosition = categoryAdapter.getPosition(categories.get(defaultCategoryIdPos));
                                            spinnerCategory.setSelection(spinnerPosition);
                                        }

                                        // A Spinner reports its current selection to this listener
                                        // once laid out. That is how a preselected parent leads on
                                        // to getSubCategories without a tap.
                                        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                Category category = (Category) parent.getSelectedItem();
                                                // Picking the placeholder resets categoryId to
                                                // empty, which makes the upload ask for a category
                                                // again.
                                                categoryId = category.getId();
                                                Log.d(TAG, "onItemSelected: categoryId = " + categoryId);

                                                // Each selection of a real category starts a fresh
                                                // subcategory request, and the adapter set by its
                                                // reply replaces the previous one.
                                                if (!categoryId.isEmpty()) {
                                                    getSubCategories(categoryId);
                                                    layoutSubCategories.setVisibility(View.VISIBLE);
                                                } else {
                                                    layoutSubCategories.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });
                                    } else {
                                        // An empty list sets no adapter, so categoryId stays empty
                                        // and the upload cannot pass validation.
                                        Log.e(TAG, "getCategories: Data array is empty");
                                        Alerts.toast(context, "No Categories Found");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getCategories: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                showProgressCategory(false);
                Log.e(TAG, "getCategories: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Looks the bar up on each call rather than keeping a field. The same bar serves
     * getCategoryDetails and getCategories.
     */
    private void showProgressCategory(boolean show) {
        ProgressBar progressBarCategory = findViewById(R.id.progressBarCategory);
        if (show) {
            progressBarCategory.setVisibility(View.VISIBLE);
        } else {
            progressBarCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the children of the chosen category into the second spinner. Entries titled "all", in
     * any letter case, are dropped, and there is no placeholder. The spinner therefore starts on a
     * real entry, and once it reports that selection, categoryId moves from the category to that
     * subcategory.
     */
    private void getSubCategories(String parentCategoryId) {
        if (NetworkUtils.isConnected(context)) {
            showProgressSubCategory(true);

            String tag_json_obj = "json_category_req";

            Map<String, String> params = new HashMap<>();
            // Same request as getCategories except that the chosen category id goes in as parent.
            params.put("parent", parentCategoryId);
            params.put("store_id", "");
            params.put("created_by", Storage.userStoreId(context));

            Log.d(TAG, "getSubCategories: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params,
                    response -> {
                        showProgressSubCategory(false);
                        Log.d(TAG, "getSubCategories: response = " + response.toString());
                        try {
                            if (response.length() > 0) {
                                boolean success = response.getBoolean("responce");
                                if (success) {
                                    JSONArray dataArr = response.getJSONArray("data");
                                    ArrayList<Category> subCategories = new ArrayList<>();
                                    if (dataArr.length() > 0) {
                                        // Defaults to the first kept entry when no id equals
                                        // preDefinedCategoryId.
                                        int defaultCategoryIdPos = 0;
                                        Category subCategory;
                                        for (int i = 0; i < dataArr.length(); i++) {
                                            subCategory = new Category();
                                            JSONObject subCategoryObj = dataArr.getJSONObject(i);
                                            subCategory.setId(subCategoryObj.getString("id"));
                                            subCategory.setTitle(subCategoryObj.getString("title"));
                                            subCategory.setImage(subCategoryObj.getString("image"));
                                            // Preselects the subcategory whose id equals
                                            // preDefinedCategoryId, at the position it takes in the
                                            // filtered list, which leaves out "all" entries.
                                            if (!parentCategoryId.isEmpty() && subCategoryObj.getString("id").equals(preDefinedCategoryId)) {
                                                defaultCategoryIdPos = subCategories.size();
                                            }
                                            // Because the position is taken before this filter
                                            // adds the entry, it is the index the entry will have.
                                            // Example: for returned entries All, 7 and 9 with
                                            // preset 9, "All" is skipped, 7 goes to index 0, and 9
                                            // gets position 1, the index it is then added at.
                                            if (!subCategory.getTitle().toLowerCase().equals("all")) {
                                                subCategories.add(subCategory);
                                            }
                                        }
                                        ArrayAdapter<Category> subCategoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, subCategories);
                                        subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        Spinner spinnerSubCategory = findViewById(R.id.spinnerSubCategory);
                                        spinnerSubCategory.setAdapter(subCategoryAdapter);
                                        // The only caller passes a non-empty categoryId, so from
                                        // there this selection always runs, falling back to
                                        // position 0.
                                        if (!parentCategoryId.isEmpty()) {
                                            int spinnerPosition = subCategoryAdapter.getPosition(subCategories.get(defaultCategoryIdPos));
                                            spinnerSubCategory.setSelection(spinnerPosition);
                                        }
                                        spinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                Category category = (Category) parent.getSelectedItem();
                                                // Overwrites the category id with the subcategory
                                                // id, so the upload's cat_id is the subcategory
                                                // whenever this spinner has reported a selection.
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
                    }, error -> {
                showProgressSubCategory(false);
                Log.e(TAG, "getSubCategories: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Separate from the category bar, so both loads can show progress at once.
     */
    private void showProgressSubCategory(boolean show) {
        ProgressBar progressBarSubCategory = findViewById(R.id.progressBarSubCategory);
        if (show) {
            progressBarSubCategory.setVisibility(View.VISIBLE);
        } else {
            progressBarSubCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Only requests read and write storage access when missing. The reply arrives in
     * onRequestPermissionsResult under request code RC_READ_N_WRITE_EXTERNAL_STORAGE.
     */
    public void pickImage(View view) {

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!Permission.hasPermissions(context, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
        }

    }

    // Parses a numeric field; empty or non-numeric input counts as 0
    private int parseNumber(String value) {
        try {
            // Examples: " 12 " gives 12. "12.5" gives 0 because parseInt accepts only whole
            // numbers. Digits beyond the int range also give 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Validates the form, converts any image to PNG, sends every field as a multipart part and
     * handles the reply. The full-screen progress is shown first and hidden on every exit path:
     * validation failures, conversion failure, and both Retrofit callbacks. The typed strings for
     * mrp, rate and stock are sent as entered. Parsing is used only for validation.
     */
    public void addOrUpdateProduct(View view) {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String desc = Objects.requireNonNull(fieldDesc.getText()).toString();
            String mrp = Objects.requireNonNull(fieldMrp.getText()).toString();
            String rate = Objects.requireNonNull(fieldRate.getText()).toString();
            String stock = Objects.requireNonNull(fieldStock.getText()).toString();
            String unit = Objects.requireNonNull(fieldUnit.getText()).toString();
            String barCode = Objects.requireNonNull(fieldBarCode.getText()).toString();

            // Mrp and rate must parse to a positive whole number. Example: an mrp of "12.5" parses
            // to 0, fails here, and the else branch flags "Mrp is required".
            if (!categoryId.isEmpty() && !name.isEmpty() && !desc.isEmpty() && parseNumber(mrp) > 0 && parseNumber(rate) > 0) {

                // Stock and unit are required only for products, matching the fields init hides in
                // service mode. A stock of "0" is rejected.
                if (!Storage.isService(context)) {
                    if (parseNumber(stock) < 1) {
                        fieldStock.requestFocus();
                        fieldStock.setError("Stock is required");
                        showProgress(false);
                        return;
                    }

                    if (unit.isEmpty()) {
                        fieldUnit.requestFocus();
                        fieldUnit.setError("Unit is required");
                        showProgress(false);
                        return;
                    }
                }

                if (imgUri != null) {
                    // Conversion replaces imgUri with the converted uri. A null result stops the
                    // upload before any request is built.
                    imgUri = FileUtils.convertImage(context, imgUri, ".png");

                    if (imgUri == null) {
                        Alerts.toast(context, "Failed to convert image");
                        showProgress(false);
                        return;
                    }
                }

                // Each part is a text/plain body. rewards comes from the stored store, and
                // unit_value, tax and prod_subtitle get fixed values ("", "0", "") because the
                // form has no inputs for them.
                final RequestBody partStoreId = RequestBody.create(MediaType.parse("text/plain"), Storage.userStoreId(context));
                final RequestBody partCategoryId = RequestBody.create(MediaType.parse("text/plain"), categoryId);
                final RequestBody partName = RequestBody.create(MediaType.parse("text/plain"), name);
                final RequestBody partDesc = RequestBody.create(MediaType.parse("text/plain"), desc);
                final RequestBody partMrp = RequestBody.create(MediaType.parse("text/plain"), mrp);
                final RequestBody partRate = RequestBody.create(MediaType.parse("text/plain"), rate);
                final RequestBody partStock = RequestBody.create(MediaType.parse("text/plain"), stock);
                final RequestBody partReward = RequestBody.create(MediaType.parse("text/plain"), Storage.userStore(context).getRewards());
                final RequestBody partUnit = RequestBody.create(MediaType.parse("text/plain"), unit);
                final RequestBody partUnitValue = RequestBody.create(MediaType.parse("text/plain"), "");
                final RequestBody partTax = RequestBody.create(MediaType.parse("text/plain"), "0");
                final RequestBody partSubTitle = RequestBody.create(MediaType.parse("text/plain"), "");
                final RequestBody partBarCode = RequestBody.create(MediaType.parse("text/plain"), barCode);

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
                formData.put("bar_code", partBarCode);


                // The file path is resolved from the converted uri, so the image part carries the
                // PNG produced above.
                if (imgUri != null) {
                    File file = new File(FileUtils.getFilePathFromURI(context, imgUri, ".png"));
                    final RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
                    formData.put("prod_img\"; filename=\"MyImage.png\"", image);
                }

                Log.d(TAG, "updateProfile: formData = " + formData);

                // A new Retrofit client is built on each submission. The reply is taken as a raw
                // ResponseBody and parsed by hand with JSONObject.
                Gson gson = new GsonBuilder().setLenient().create();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(BaseURL.URL_BASE)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
                PostDataService postDataService = retrofit.create(PostDataService.class);
                Call<ResponseBody> call = postDataService.addProduct(formData);
                // The call runs asynchronously, and Retrofit on Android delivers these callbacks
                // on the main thread, which lets them update views and show toasts.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        showProgress(false);
                        // Retrofit gives a null body for a non-2xx status, so server errors land
                        // in the else branch.
                        if (response.body() != null) {
                            try {
                                // string() consumes the body stream, so the text is read once into
                                // json and parsed from there.
                                String json = response.body().string();
                                Log.d(TAG, "onResponse: updateProfile -> json = " + json);
                                try {
                                    JSONObject respObj = new JSONObject(json);
                                    // The upload reply reports success under "response". On
                                    // success the upload directory is cleared and
                                    // showHistory(null) leaves this screen.
                                    if (respObj.getBoolean("response")) {
                                        Alerts.toast(context, "Successful");
                                        FileUtils.deleteUploadDirectory();
                                        showHistory(null);
                                    } else {
                                        // A false flag shows the server's "message". A reply
                                        // without that key goes to the JSONException handler
                                        // instead.
                                        Alerts.toast(context, respObj.getString("message"));
                                    }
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
                        // Reached for failures that produce no HTTP reply, such as no connection
                        // or a timeout.
                        showProgress(false);
                        Log.e(TAG, "onFailure: updateProfile -> " + t.getMessage());
                        Alerts.toast(context, "onFailure: updateProfile -> " + t.getMessage());
                    }
                });
            } else {
                showProgress(false);
                // Same order as the check above, so at most one field is flagged per attempt.
                if (categoryId.isEmpty()) {
                    Alerts.snackBar(layoutParent, "Please select a category");
                } else if (name.isEmpty()) {
                    fieldName.requestFocus();
                    if (Storage.isService(context)) {
                        fieldName.setError("Service title required");
                    } else {
                        fieldName.setError("Name is required");
                    }
                } else if (desc.isEmpty()) {
                    fieldDesc.requestFocus();
                    fieldDesc.setError("Desc is required");
                } else if (parseNumber(mrp) < 1) {
                    fieldMrp.requestFocus();
                    fieldMrp.setError("Mrp is required");
                } else if (parseNumber(rate) < 1) {
                    fieldRate.requestFocus();
                    fieldRate.setError("Rate is required");
                }
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Toggles the full-screen overlay used only by addOrUpdateProduct.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards "key_id" when present so the history screen keeps the same category context. The
     * view argument is unused, which lets the upload reply pass null.
     */
    public void showHistory(View view) {
        Intent intent = new Intent(context, ProductsHistoryActivity.class);
        if (!preDefinedCategoryId.isEmpty()) {
            intent.putExtra("key_id", preDefinedCategoryId);
        }
        startActivity(intent);
        Transitions.finishActivity(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold. A cancelled scan or a result without "data" leaves the
        // bar code field unchanged.
        if (requestCode == Const.RC_BAR_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("data")) {
            fieldBarCode.setText(data.getStringExtra("data"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Replies for any other request code fall to the else branch and are only logged.
        if (requestCode == Const.RC_READ_N_WRITE_EXTERNAL_STORAGE) {
            // Only the first result, for READ_EXTERNAL_STORAGE, decides the message. An empty
            // result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Permission granted
                Log.e(TAG, "onRequestPermissionsResult: Permission granted");
                Alerts.toast(context, "Permission granted");
            } else {
                Log.e(TAG, "onRequestPermissionsResult: Permission denied");
                Alerts.toast(context, "Permission denied");
            }
        } else {
            Log.e(TAG, "onRequestPermissionsResult: Permission request was canceled");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the toolbar up arrow through onBackPressed, so it plays the same exit transition
        // as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The exit transition is applied after super.onBackPressed has started finishing the
        // activity.
        super.onBackPressed();
        Transitions.finishActivity(context);
    }
}
