/*
 * Lets a store user edit one existing product or service, received as JSON in the "data" extra,
 * and send the changes to the server as a multipart form. On start it fills the form from that
 * product, then chains three requests: the category details give the parent of the product's
 * category, the top-level category list loads with that parent preselected, and each category pick
 * loads its subcategories with the product's own category preselected. The shared categoryId field
 * holds whichever category or subcategory was reported last, and updateProduct submits that value
 * as cat_id. A service flag from Storage renames hints, hides the unit and bar code inputs and
 * drops the unit check. Scanned bar codes come back through onActivityResult, and a successful
 * save returns RESULT_OK and closes the screen.
 */
package quabelia.city.driver.acts.products;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Category;
import quabelia.city.driver.models.Product;
import quabelia.city.driver.retrofit.PostDataService;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.FileUtils;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Permission;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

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

public class EditProductActivity extends AppCompatActivity {

    /**
     * Held as the activity itself so the lambdas and anonymous listeners below can hand it to
     * helpers without qualifying this.
     */
    private Context context = this;
    private String TAG = EditProductActivity.class.getSimpleName();

    private RelativeLayout layoutParent, layoutSubCategories;
    private TextInputEditText fieldName, fieldDesc, fieldUnit, fieldBarCode;
    private ImageView imgProduct;

    private Product product;
    /**
     * Empty until a spinner reports a real choice. Picking "Select" in the top spinner resets it
     * to empty, and updateProduct treats empty as no category chosen.
     */
    private String categoryId = "";
    /**
     * When non-null, updateProduct adds the picture at this Uri as a file part. When null, only
     * the existing image file name goes out.
     */
    private Uri imgUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);

        init();
    }

    private void init() {
        // The caller must pass the product JSON under "data". Without it Gson returns null and the
        // getters below throw.
        product = new Gson().fromJson(getIntent().getStringExtra("data"), Product.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (Storage.isService(context)) {
            toolbar.setTitle("Edit "+getString(R.string.service));
        } else {
            toolbar.setTitle("Edit "+getString(R.string.product));
        }
        toolbar.setSubtitle(product.getTitle());
        setSupportActionBar(toolbar);
        //Show back arrow
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutParent = findViewById(R.id.layoutParent);

        layoutSubCategories = findViewById(R.id.layoutSubCategories);
        // Hidden from the start. Only a non-empty category id from the top spinner makes it
        // visible.
        layoutSubCategories.setVisibility(View.GONE);

        imgProduct = findViewById(R.id.imgProduct);
        // The image URL is the product's stored file name appended to the product image base URL.
        String imgUrl = BaseURL.IMG_PRODUCT_URL + product.getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);
        Picasso.with(context).load(imgUrl).into(imgProduct);
        fieldName = findViewById(R.id.fieldName);
        fieldName.setText(product.getTitle());
        fieldDesc = findViewById(R.id.fieldDesc);
        fieldDesc.setText(product.getDesc());
        fieldUnit = findViewById(R.id.fieldUnit);
        fieldUnit.setText(product.getUnit());
        fieldBarCode = findViewById(R.id.fieldBarCode);
        fieldBarCode.setText(product.getBarCode());

        TextInputLayout tilCategory = findViewById(R.id.tilCategory);
        TextInputLayout tilSubCategory = findViewById(R.id.tilSubCategory);
        TextInputLayout tilName = findViewById(R.id.tilName);
        TextInputLayout tilUnit = findViewById(R.id.tilUnit);
        RelativeLayout layoutBarCode = findViewById(R.id.layoutBarCode);
        // Service mode reuses the same layout with package and service wording. It hides unit and
        // bar code, which updateProduct then does not require.
        if (Storage.isService(context)) {
            tilCategory.setHint(getString(R.string.spinner_package));
            tilSubCategory.setHint(getString(R.string.spinner_sub_package));
            tilName.setHint(getString(R.string.field_service_title));
            tilUnit.setVisibility(View.GONE);
            layoutBarCode.setVisibility(View.GONE);
        }

        // Starts the category chain. The spinners stay empty until the network responses arrive,
        // and stay empty if there is no connection.
        getCategoryDetails();
    }

    public void pickBarCode(View view) {
        // Request code RC_BAR_CODE must match the check in onActivityResult, where the scanned text
        // arrives in the "data" extra.
        startActivityForResult(new Intent(context, ScannerActivity.class), Const.RC_BAR_CODE);
        // The Transitions helper runs after the scanner is started, the same pattern used for
        // every screen change here.
        Transitions.startActivity(context);
    }

    public void showAdvanceOptions(View view) {
        // Hands over only the product as loaded at start. Text typed into this form and not yet
        // saved is not serialized with it.
        startActivity(new Intent(context, EditProductActivity2.class)
                .putExtra("product", new Gson().toJson(product))
        );
        Transitions.startActivity(context);
    }

    /**
     * Asks the server for the product's current category to learn its parent. Every reply, except
     * an empty object or a network error, ends in getCategories, so the top spinner is always
     * filled after a usable reply.
     */
    private void getCategoryDetails() {
        if (NetworkUtils.isConnected(context)) {
            showProgressCategory(true);

            // Tag used to cancel the request
            String tag_json_obj = "json_category_req";
            final Map<String, String> params = new HashMap<>();
            // The product's own category is treated as a subcategory. Its parent goes to the top
            // spinner, and the id itself is preselected later in getSubCategories.
            params.put("cat_id", product.getCatId());
            Log.d(TAG, "getCategoryDetails: params = " + params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORY_DETAILS, params,
                    response -> {
                        showProgressCategory(false);
                        Log.d(TAG, "getCategoryDetails: response = " + response.toString());
                        try {
                            // An empty JSON object ends the chain here, leaving both spinners
                            // unfilled and categoryId empty.
                            if (response.length() > 0) {
                                boolean success = response.getBoolean("responce");
                                if (success) {
                                    // For example, a product with catId "12" whose parent is "3"
                                    // makes getCategories look for id "3" among the top-level
                                    // entries.
                                    String parentCategoryId = response.getJSONObject("data").getString("parentid");
                                    Log.d(TAG, "getCategoryDetails: parentCategoryId = " + parentCategoryId);

                                    // getCategories shows the progress bar again and hides it
                                    // when its own response arrives.
                                    getCategories(parentCategoryId);
                                } else {
                                    // The product's category is gone: the categories load with
                                    // none preselected.
                                    getCategories("");
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getCategoryDetails: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                            // A malformed reply still loads the categories, with "Select" shown
                            // and none preselected.
                            getCategories("");
                        }
                    }, error -> {
                showProgressCategory(false);
                // On a network error the chain stops, so no categories load and nothing can be
                // saved until the screen is reopened.
                Alerts.handleVolleyError(error, "getCategoryDetails", context);

            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        } else {
            //No Internet connection
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Loads the top-level categories created by the user's store and fills the category spinner,
     * preselecting parentCategoryId when it is found. An empty id or no match leaves "Select"
     * shown.
     */
    private void getCategories(String parentCategoryId) {
        if (NetworkUtils.isConnected(context)) {
            showProgressCategory(true);

            final Map<String, String> params = new HashMap<>();
            // An empty parent asks for the top level. getSubCategories posts to the same URL with
            // a category id here instead.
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
                                        // List index 0 holds the "Select" placeholder, added when
                                        // the loop starts at -1. So dataArr entry i sits at list
                                        // index i + 1.
                                        int defaultCategoryIdPos = 0;
                                        for (int i=-1; i<dataArr.length(); i++) {
                                            Category category = new Category();
                                            if (i == -1) {
                                                //First data
                                                category.setId("");
                                                category.setTitle("Select");
                                            } else {
                                                JSONObject categoryObj = dataArr.getJSONObject(i);
                                                category.setId(categoryObj.getString("id"));
                                                category.setTitle(categoryObj.getString("title"));
                                                category.setImage(categoryObj.getString("image"));

                                                if (categoryObj.getString("id").equals(parentCategoryId)) {
                                                    // Example: parent "3" matching dataArr[1] gives
                                                    // position 2. With no match the position stays 0, so
                                                    // "Select" is shown and categoryId stays empty.
                                                    defaultCategoryIdPos = i + 1;    //Get position of parentCategoryId
                                                }
                                            }
                                            categories.add(category);
                                        }
                                        ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, categories);
                                        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        final Spinner spinnerCategory = findViewById(R.id.spinnerCategory);
                                        spinnerCategory.setAdapter(categoryAdapter);
                                        int spinnerPosition = categoryAdapter.getPosition(categories.get(defaultCategoryIdPos));	//Select default category
                                        spinnerCategory.setSelection(spinnerPosition);
                                        // Once the spinner reports the preselected or picked item
                                        // here, categoryId is set to the parent id and the
                                        // subcategory load starts.
                                        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                Category category = (Category) adapterView.getSelectedItem();
                                                categoryId = category.getId();
                                                Log.d(TAG, "onItemSelected: categoryId = " + categoryId);
                                                // A real category shows the subcategory row and
                                                // refetches its list each time it is picked.
                                                // "Select" hides the row, and its empty id makes
                                                // updateProduct ask for a category.
                                                if (!categoryId.isEmpty()) {
                                                    getSubCategories(categoryId);
                                                    layoutSubCategories.setVisibility(View.VISIBLE);
                                                } else {
                                                    layoutSubCategories.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {
                                            }
                                        });
                                    } else {
                                        //No data found
                                        Log.e(TAG, "getCategories: Data array is empty");
                                        // With no categories the spinner keeps its previous
                                        // adapter, if any, and categoryId is left as it was.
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
                Alerts.handleVolleyError(error, "getCategories", context);
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getCategories");

        } else {
            //No Internet connection
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Looks up the bar on every call. The details request hides it on reply and getCategories
     * shows it again at once.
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
     * Fetches the children of the chosen category, drops any titled "all", and preselects the
     * product's own category. Every top-level pick with a non-empty id calls it again and replaces
     * the adapter.
     */
    private void getSubCategories(String parentCategoryId) {
        if (NetworkUtils.isConnected(context)) {
            showProgressSubCategory(true);

            // Tag used to cancel the request
            String tag_json_obj = "json_category_req";

            final Map<String, String> params = new HashMap<>();
            // Here the parent is the picked category id, unlike the empty parent that
            // getCategories sends for the top level.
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
                                        int defaultCategoryIdPos = 0;
                                        // Unlike the top spinner, there is no placeholder here, so
                                        // the first subcategory is selected whenever the product's
                                        // category is not in the list.
                                        for (int i = 0; i < dataArr.length(); i++) {
                                            Category subCategory = new Category();
                                            JSONObject subCategoryObj = dataArr.getJSONObject(i);
                                            subCategory.setId(subCategoryObj.getString("id"));
                                            subCategory.setTitle(subCategoryObj.getString("title"));
                                            subCategory.setImage(subCategoryObj.getString("image"));

                                            if (subCategoryObj.getString("id").equals(product.getCatId())) {
                                                // The size is read before the add, so it is the
                                                // index this entry gets. Example: entries "All",
                                                // "Fruit" (7), "Veg" (9) with product catId 9 give
                                                // position 1, because "All" is skipped and "Fruit"
                                                // sits at 0.
                                                defaultCategoryIdPos = subCategories.size();   //Get position of subCategoryId in the list below
                                            }

                                            // The check ignores letter case, so "All" and "ALL"
                                            // are both left out.
                                            if (!subCategory.getTitle().toLowerCase().equals("all")) {
                                                subCategories.add(subCategory);
                                            }
                                        }
                                        ArrayAdapter<Category> subCategoryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, subCategories);
                                        subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        final Spinner spinnerSubCategory = findViewById(R.id.spinnerSubCategory);
                                        spinnerSubCategory.setAdapter(subCategoryAdapter);
                                        // setSelection uses the position found above, or 0 when
                                        // the product's category was not matched.
                                        int spinnerPosition = subCategoryAdapter.getPosition(subCategories.get(defaultCategoryIdPos));    //Select default subCategory
                                        spinnerSubCategory.setSelection(spinnerPosition);
                                        spinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                Category category = (Category) adapterView.getSelectedItem();
                                                // A subcategory pick overwrites the parent id held
                                                // in categoryId, so the subcategory id is what
                                                // updateProduct sends. Picking another top category
                                                // puts the parent id back until this listener
                                                // reports again.
                                                categoryId = category.getId();
                                                Log.d(TAG, "onItemSelected: categoryId = " + categoryId);
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {
                                            }
                                        });
                                    } else {
                                        //No data found
                                        Log.e(TAG, "getSubCategories: Data array is empty");
                                        // When a category has no children, categoryId keeps the
                                        // parent id, so the product is saved under the top-level
                                        // category.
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
                Alerts.handleVolleyError(error, "getSubCategories", context);
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        } else {
            //No Internet connection
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Controls only the bar beside the subcategory spinner. It is separate from the category bar,
     * so both loads can show progress at once.
     */
    private void showProgressSubCategory(boolean show) {
        ProgressBar progressBarSubCategory = findViewById(R.id.progressBarSubCategory);
        if (show) {
            progressBarSubCategory.setVisibility(View.VISIBLE);
        } else {
            progressBarSubCategory.setVisibility(View.GONE);
        }
    }

    public void pickImage(View view) {
        // Read and write storage permissions are requested together under one request code.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Only asks for storage permissions when they are missing. The answer comes back under
        // request code RC_READ_N_WRITE_EXTERNAL_STORAGE in onRequestPermissionsResult, and nothing
        // else happens here.
        if(!Permission.hasPermissions(context, permissions)){
            ActivityCompat.requestPermissions(this, permissions, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Checks the inputs, builds every form part as text/plain (plus an optional image), and posts
     * them through Retrofit. On a true "response" flag it returns RESULT_OK and closes. Otherwise
     * it stays open and shows the server message.
     */
    public void updateProduct(View view) {
        if (NetworkUtils.isConnected(context)) {
            // requireNonNull throws NullPointerException if an EditText reports a null Editable,
            // instead of passing a null string on.
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String desc = Objects.requireNonNull(fieldDesc.getText()).toString();
            String unit = Objects.requireNonNull(fieldUnit.getText()).toString();
            String barCode = Objects.requireNonNull(fieldBarCode.getText()).toString();

            // The checks run in this order: category, name, description, and then unit for
            // products. Only the first failing one is reported.
            if (!categoryId.isEmpty() && !name.isEmpty() && !desc.isEmpty()) {
                // Services skip the unit check. Their unit part is still sent, usually empty
                // because the field is hidden.
                if (Storage.isService(context) || (!unit.isEmpty())) {

                    showProgress(true);

                    RequestBody partProductId = RequestBody.create(MediaType.parse("text/plain"), product.getId());
                    RequestBody partStoreId = RequestBody.create(MediaType.parse("text/plain"), Storage.userStoreId(context));
                    RequestBody partCategoryId = RequestBody.create(MediaType.parse("text/plain"), categoryId);
                    RequestBody partName = RequestBody.create(MediaType.parse("text/plain"), name);
                    RequestBody partDesc = RequestBody.create(MediaType.parse("text/plain"), desc);
                    RequestBody partUnit = RequestBody.create(MediaType.parse("text/plain"), unit);
                    // Unit value, tax and subtitle are not edited on this screen. They always go
                    // out as empty, "0" and empty.
                    RequestBody partUnitValue = RequestBody.create(MediaType.parse("text/plain"), "");
                    RequestBody partTax = RequestBody.create(MediaType.parse("text/plain"), "0");
                    RequestBody partSubTitle = RequestBody.create(MediaType.parse("text/plain"), "");
                    // filename always carries the current stored image name, whether or not a new
                    // image part is added below.
                    RequestBody partFileName = RequestBody.create(MediaType.parse("text/plain"), product.getImage());
                    RequestBody partBarCode = RequestBody.create(MediaType.parse("text/plain"), barCode);

                    Map<String, RequestBody> formData = new HashMap<>();
                    formData.put("prod_id",partProductId);
                    formData.put("store_id", partStoreId);
                    formData.put("prod_title", partName);
                    formData.put("prod_subtitle", partSubTitle);
                    formData.put("cat_id", partCategoryId);
                    formData.put("unit_value", partUnitValue);
                    formData.put("unit", partUnit);
                    formData.put("tax", partTax);
                    formData.put("product_description", partDesc);
                    formData.put("filename", partFileName);
                    formData.put("bar_code", partBarCode);

                    if (imgUri != null) {
                        // FileUtils resolves the Uri to a file path with a .png suffix. The file
                        // is then sent as image/png, whatever its real format.
                        File file = new File(FileUtils.getFilePathFromURI(context, imgUri, ".png"));
                        final RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
                        //The "; filename=" part of the key makes this part a file upload
                        formData.put("prod_img\"; filename=\"MyImage.png\"", image);
                    }
                    Log.d(TAG, "updateProduct: formData = " + formData.toString());

                    //Defining retrofit api service
                    Gson gson = new GsonBuilder().setLenient().create();
                    // A lenient Gson and a fresh Retrofit instance are built on every save. The
                    // call asks for the raw body, and the JSON is parsed by hand below.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BaseURL.URL_BASE)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();
                    PostDataService postDataService = retrofit.create(PostDataService.class);
                    Call<ResponseBody> call = postDataService.editProduct(formData);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The overlay is hidden first on every outcome, so the form is usable
                            // again even when the reply cannot be read.
                            showProgress(false);
                            // Retrofit leaves body() null for non-2xx replies and puts them in
                            // errorBody, so server errors land in the else branch.
                            if (response.body() != null) {
                                try {
                                    // string() reads the whole body once and can throw
                                    // IOException, which the outer catch handles.
                                    String json = response.body().string();
                                    Log.d(TAG, "onResponse: updateProduct -> json = "+json);
                                    try {
                                        JSONObject respObj = new JSONObject(json);
                                        // This endpoint reports success under "response", while
                                        // the category requests read "responce". A missing key
                                        // throws JSONException, which the inner catch turns into a
                                        // toast.
                                        if (respObj.getBoolean("response")) {
                                            Alerts.toast(context, "Updated Successfully");
                                            // The empty Intent signals success to the starting
                                            // activity without returning the edited product.
                                            setResult(Activity.RESULT_OK, new Intent());
                                            Transitions.finishActivity(context);
                                        } else {
                                            // On failure the screen stays open with its inputs
                                            // intact, so the user can correct them and save again.
                                            Alerts.toast(context, respObj.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "doInBackground: updateProduct -> "+ e.getMessage());
                                        Alerts.toast(context, "doInBackground: updateProduct -> "+ e.getMessage());
                                    }
                                } catch (IOException e) {
                                    Log.e(TAG, "onResponse: updateProduct -> "+ e.getMessage());
                                    Alerts.toast(context, "onResponse: updateProduct -> "+ e.getMessage());
                                }
                            } else {
                                Log.e(TAG, "onResponse: updateProduct -> response.body is null");
                                Alerts.toast(context, "updateProduct -> response.body is null");
                            }
                        }
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Covers transport failures such as no connection or timeouts. The
                            // message is shown as is and the form stays filled.
                            showProgress(false);
                            Log.e(TAG, "onFailure: updateProduct -> "+ t.getMessage());
                            Alerts.toast(context, "onFailure: updateProduct -> "+ t.getMessage());
                        }
                    });
                } else {
                    fieldUnit.requestFocus();
                    fieldUnit.setError("Unit is required");
                }
            } else {
                // Mirrors the order of the combined check above, so each message matches the
                // condition that actually failed.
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
                }
            }
        } else {
            //No Internet connection
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Shows or hides the whole-screen progress layout used only while the save request is in
     * flight.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan that carries the "data" extra replaces the bar code text. A
        // cancelled scan leaves the field unchanged.
        if (requestCode == Const.RC_BAR_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("data")) {
            fieldBarCode.setText(data.getStringExtra("data"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Const.RC_READ_N_WRITE_EXTERNAL_STORAGE) {
            // Only the first result, for the read permission, decides the message. Either way no
            // image picker is opened from here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult: Permission granted");
                Alerts.toast(context, "Permission granted");
            } else {
                Log.e(TAG, "onRequestPermissionsResult: Permission denied");
                Alerts.toast(context, "Permission denied");
            }
        } else {
            // Any other request code is logged under this canceled message.
            Log.e(TAG, "onRequestPermissionsResult: Permission request was canceled");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it gets the same closing
        // transition. The event is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            //back arrow
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Transitions.finishActivity follows the default back handling, the same call made after a
        // successful save.
        super.onBackPressed();
        Transitions.finishActivity(context);
    }

}
