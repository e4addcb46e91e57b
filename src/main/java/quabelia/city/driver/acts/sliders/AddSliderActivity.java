/*
 * Screen for creating a new slider, banner or featured entry, or for editing one passed in as JSON
 * in the "data" extra, then submitting it as a multipart form. In edit mode the fields and the
 * locked type buttons are filled from the parsed Slider, and the saved category id drives a chain
 * of requests: getCategoryDetails finds its parent, getCategories preselects that parent, and the
 * category spinner's listener calls getSubCategories, which preselects the saved entry. Both
 * spinners' listeners write into the shared categoryId field, so the value submitted is whichever
 * was selected last, normally the sub-category. An image picked through pickImage reaches imgUri
 * via onActivityResult, and addOrEditSlider validates the form, converts the image to PNG and
 * posts to the add or edit endpoint through Retrofit.
 */
package quabelia.city.driver.acts.sliders;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Category;
import quabelia.city.driver.models.Slider;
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

public class AddSliderActivity extends AppCompatActivity {

    /**
     * Held as a field so the request callbacks and anonymous listeners below can pass the activity
     * to toasts, dialogs and adapters.
     */
    private Context context = this;
    private String TAG = AddSliderActivity.class.getSimpleName();

    private RelativeLayout layoutParent, layoutSubCategories;
    private ImageView imgProduct;
    private TextInputEditText fieldTitle, fieldUrl;

    /**
     * Non-null only when the "data" extra was present; every add-versus-edit branch (toolbar
     * title, locked type buttons, image requirement, slider_id part, endpoint choice) tests this.
     */
    private Slider slider;
    /**
     * Set only in onActivityResult after a successful pick; null means no new image, which
     * addOrEditSlider accepts only in edit mode.
     */
    private Uri imgUri;
    /**
     * Written by both spinner listeners; stays empty until a real entry is chosen, and an empty
     * value blocks submission. Sent as the sub_cat form part.
     */
    private String categoryId = "";

    /**
     * The category id of the slider being edited, used to look up its parent and to preselect it
     * among the sub-categories; stays empty when adding.
     */
    private String preDefinedCategoryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_slider);

        // All setup lives in init, including the first network request.
        init();
    }

    private void init() {
        // The extra holds the slider serialized as JSON; Gson maps it back onto Slider.
        if (getIntent().hasExtra("data")) {
            slider = new Gson().fromJson(getIntent().getStringExtra("data"), Slider.class);
            preDefinedCategoryId = slider.getCategoryId();
            Log.d(TAG, "init: preDefinedCategoryId = "+preDefinedCategoryId);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add New Slider");
        // The title set just above is replaced when editing.
        if (slider != null) {
            toolbar.setTitle("Edit Slider");
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutParent = findViewById(R.id.layoutParent);
        layoutSubCategories = findViewById(R.id.layoutSubCategories);
        // Hidden until a category with a non-empty id is selected.
        layoutSubCategories.setVisibility(View.GONE);

        TextInputLayout tilCategory = findViewById(R.id.tilCategory);
        TextInputLayout tilSubCategory = findViewById(R.id.tilSubCategory);
        // When Storage.isService reports true, both spinner hints switch to the package strings;
        // nothing else on the screen changes.
        if (Storage.isService(context)) {
            tilCategory.setHint(getString(R.string.spinner_package));
            tilSubCategory.setHint(getString(R.string.spinner_sub_package));
        }

        imgProduct = findViewById(R.id.imgProduct);
        fieldTitle = findViewById(R.id.fieldTitle);
        fieldUrl = findViewById(R.id.fieldUrl);

        if (slider != null) {
            fieldTitle.setText(slider.getTitle());
            fieldUrl.setText(slider.getUrl());
            // The stored value is only the image name, so the slider image base URL is prefixed to
            // load it. imgUri stays null, so the shown image is not re-uploaded unless a new one
            // is picked.
            Picasso.with(context).load(BaseURL.IMG_SLIDER_URL + slider.getImage()).into(imgProduct);

            RadioButton rbSlider = findViewById(R.id.rbSlider);
            RadioButton rbBanner = findViewById(R.id.rbBanner);
            RadioButton rbFeatured = findViewById(R.id.rbFeatured);
            // The type cannot change while editing; the checked button still feeds the slider_type
            // part on submit.
            rbSlider.setEnabled(false);
            rbBanner.setEnabled(false);
            rbFeatured.setEnabled(false);

            // Any type other than "slider" or "banner" checks the featured button, which
            // addOrEditSlider maps back to "feature_slider".
            if (slider.getType().equals("slider")) {
                rbSlider.setChecked(true);
            } else if (slider.getType().equals("banner")) {
                rbBanner.setChecked(true);
            } else {
                rbFeatured.setChecked(true);
            }
        }

        // Edit mode with a saved category starts with the parent lookup; otherwise the categories
        // load with nothing preselected.
        if (!preDefinedCategoryId.isEmpty()) {
            getCategoryDetails();
        } else {
            getCategories("");
        }
    }

    // Get Category Details
    private void getCategoryDetails() {
        // Without a connection only the no-internet dialog shows and no category list loads.
        if (NetworkUtils.isConnected(context)) {

            showProgressCategory(true);
            String tag_json_obj = "json_category_req";

            Map<String, String> params = new HashMap<>();
            // The id sent is the slider's own saved category; the reply carries its parent under
            // data.parentid.
            params.put("cat_id", preDefinedCategoryId);

            Log.d(TAG, "getCategoryDetails: params = "+params);

            // Volley POST with form params; Volley delivers the reply lambdas on the main thread,
            // so they can touch views directly.
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORY_DETAILS, params,
                    response -> {
                        showProgressCategory(false);
                        Log.d(TAG, "getCategoryDetails: response = "+response.toString());

                        try {
                            // An empty JSON object skips everything, leaving the category spinner
                            // unfilled.
                            if (response.length() > 0) {
                                // This endpoint's success flag is read from the "responce" key;
                                // the upload reply in addOrEditSlider is read from "response".
                                boolean success = response.getBoolean("responce");

                                if (success) {
                                    // Getting parent category id
                                    String parentCategoryId = response.getJSONObject("data").getString("parentid");
                                    Log.d(TAG, "getCategoryDetails: parentCategoryId = "+parentCategoryId);

                                    // getCategories shows the progress bar again until its response
                                    // arrives.
                                    getCategories(parentCategoryId);
                                } else {
                                    // The saved category is gone: the categories load with none
                                    // preselected, as when adding.
                                    getCategories("");
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getCategoryDetails: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                            // A malformed reply still falls back to loading the list without a
                            // preselection so the form can be filled.
                            getCategories("");
                        }
                    }, error -> {
                // On a request error no fallback load runs, so the category spinner stays empty.
                showProgressCategory(false);
                Alerts.handleVolleyError(error, "getCategoryDetails", context);
            });

            // Queued under the same tag as the other two category requests.
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Fills the category spinner; parentCategoryId is not sent to the server and only picks which
     * entry to preselect, with an empty string meaning none.
     */
    private void getCategories(String parentCategoryId) {
        if (NetworkUtils.isConnected(context)) {

            showProgressCategory(true);
            String tag_json_obj = "json_category_req";

            Map<String, String> params = new HashMap<>();
            params.put("parent", "");
            params.put("store_id", "");
            params.put("created_by", Storage.userStoreId(context));

            Log.d(TAG, "getCategories: params = "+params);

            // Same endpoint as getSubCategories; this request sends an empty parent while that one
            // sends the chosen category id.
            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params,
                    response -> {
                        showProgressCategory(false);
                        Log.d(TAG, "getCategories: response = "+response.toString());

                        try {
                            if (response.length() > 0) {
                                boolean success = response.getBoolean("responce");

                                if (success) {
                                    JSONArray dataArr = response.getJSONArray("data");
                                    ArrayList<Category> categories = new ArrayList<>();
                                    // With an empty array no adapter is set and only a toast is
                                    // shown.
                                    if (dataArr.length() > 0) {

                                        int defaultCategoryIdPos = 0;
                                        // Starting at -1 adds one "Select" entry with an empty id
                                        // at position 0, so every server entry sits one place
                                        // later; for example, with three categories where index 1
                                        // matches parentCategoryId, the list has four items and
                                        // position 2 is preselected.
                                        for (int i = -1; i < dataArr.length(); i++) {
                                            Category category = new Category();

                                            if (i == -1) {
                                                category.setId("");
                                                category.setTitle("Select");
                                            } else {
                                                JSONObject categoryObj = dataArr.getJSONObject(i);
                                                category.setId(categoryObj.getString("id"));
                                                category.setTitle(categoryObj.getString("title"));
                                                category.setImage(categoryObj.getString("image"));

                                                if (!parentCategoryId.isEmpty() && categoryObj.getString("id").equals(parentCategoryId)) {
                                                    // + 1 accounts for the "Select" option at the top of the list
                                                    defaultCategoryIdPos = i + 1;
                                                }
                                            }

                                            categories.add(category);
                                        }

                                        // ArrayAdapter shows each Category through its toString,
                                        // while the spinner keeps the Category objects so the
                                        // listener can read their ids.
                                        ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<>(context,
                                                android.R.layout.simple_spinner_item, categories);
                                        categoryAdapter
                                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        Spinner spinnerCategory = findViewById(R.id.spinnerCategory);
                                        spinnerCategory.setAdapter(categoryAdapter);

                                        // When no parent is given, no preselection happens and the
                                        // spinner shows "Select" at position 0.
                                        if (!parentCategoryId.isEmpty()) {
                                            int spinnerPosition = categoryAdapter.getPosition(categories.get(defaultCategoryIdPos));
                                            spinnerCategory.setSelection(spinnerPosition);
                                        }

                                        // The listener is attached after the preselection; each
                                        // selection it receives copies the id into categoryId,
                                        // which a later sub-category pick overwrites.
                                        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                Category category = (Category) adapterView.getSelectedItem();
                                                categoryId = category.getId();
                                                Log.d(TAG, "onItemSelected: categoryId = "+categoryId);

                                                // Choosing "Select" (empty id) hides the
                                                // sub-category area; categoryId then being empty
                                                // blocks submission until another choice is made.
                                                if (!categoryId.isEmpty()) {
                                                    // Each new category starts a fresh sub-category
                                                    // request, which replaces the sub-category adapter
                                                    // when its reply arrives.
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
                                        Log.e(TAG, "getCategories: Data array is empty");
                                        Alerts.toast(context, "No Categories Found");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are shown raw in a toast and leave the spinner as it
                            // was.
                            Log.e(TAG, "getCategories: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                showProgressCategory(false);
                Alerts.handleVolleyError(error, "getCategories", context);
            });

            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Looks the progress bar up on every call rather than caching it; true shows it, false removes
     * it from the layout.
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
     * Loads the sub-categories of the category chosen in the first spinner and, in edit mode,
     * preselects the one whose id equals preDefinedCategoryId.
     */
    private void getSubCategories(String parentCategoryId) {
        if (NetworkUtils.isConnected(context)) {

            showProgressSubCategory(true);
            String tag_json_obj = "json_category_req";

            Map<String, String> params = new HashMap<>();
            params.put("parent", parentCategoryId);
            params.put("store_id", "");
            params.put("created_by", Storage.userStoreId(context));

            Log.d(TAG, "getSubCategories: params = "+params);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_CATEGORIES, params,
                    response -> {
                        showProgressSubCategory(false);
                        Log.d(TAG, "getSubCategories: response = "+response.toString());

                        try {
                            if (response.length() > 0) {
                                boolean success = response.getBoolean("responce");

                                if (success) {
                                    JSONArray dataArr = response.getJSONArray("data");
                                    ArrayList<Category> subCategories = new ArrayList<>();
                                    if (dataArr.length() > 0) {

                                        int defaultCategoryIdPos = 0;
                                        // Unlike getCategories, no "Select" entry is prepended, so
                                        // the first kept sub-category is selected by default.
                                        for (int i = 0; i < dataArr.length(); i++) {
                                            Category subCategory = new Category();
                                            JSONObject subCategoryObj = dataArr.getJSONObject(i);
                                            subCategory.setId(subCategoryObj.getString("id"));
                                            subCategory.setTitle(subCategoryObj.getString("title"));
                                            subCategory.setImage(subCategoryObj.getString("image"));

                                            // Entries titled "all" in any letter case are dropped,
                                            // so list positions can differ from array indices; for
                                            // example, with [all, A, B] and B saved, B ends at
                                            // position 1, not 2.
                                            if (!subCategory.getTitle().toLowerCase().equals("all")) {
                                                // Position within the filtered list, not the raw data array
                                                if (!parentCategoryId.isEmpty()) {
                                                    if (subCategoryObj.getString("id").equals(preDefinedCategoryId)) {
                                                        // The size before the add equals the index the entry
                                                        // is about to take.
                                                        defaultCategoryIdPos = subCategories.size();
                                                    }
                                                }
                                                subCategories.add(subCategory);
                                            }
                                        }

                                        ArrayAdapter<Category> subCategoryAdapter = new ArrayAdapter<>(context,
                                                android.R.layout.simple_spinner_item, subCategories);
                                        subCategoryAdapter
                                                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        Spinner spinnerSubCategory = findViewById(R.id.spinnerSubCategory);
                                        spinnerSubCategory.setAdapter(subCategoryAdapter);

                                        if (!parentCategoryId.isEmpty() && !subCategories.isEmpty()) {
                                            // When no sub-category matches preDefinedCategoryId,
                                            // the position stays 0 and the first filtered entry is
                                            // selected. With only "all" entries there is none.
                                            int spinnerPosition = subCategoryAdapter.getPosition(subCategories.get(defaultCategoryIdPos));
                                            spinnerSubCategory.setSelection(spinnerPosition);
                                        }

                                        // Each pick overwrites categoryId with the sub-category
                                        // id, so once a sub-category is chosen it, not the parent,
                                        // is what gets submitted.
                                        spinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                                Category category = (Category) adapterView.getSelectedItem();
                                                categoryId = category.getId();
                                                Log.d(TAG, "onItemSelected: categoryId = "+categoryId);
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });

                                    } else {
                                        // No adapter is set in this case; only a toast follows.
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
                Alerts.handleVolleyError(error, "getSubCategories", context);
            });

            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Same pattern as showProgressCategory, for the sub-category spinner's bar.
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
     * Opens a system chooser for any image type once both storage permissions are held; otherwise
     * it only requests them, and the user must tap again after granting. The View argument is not
     * read.
     */
    public void pickImage(View view) {
        // Storage permissions needed to pick an image
        String permissions[] = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (Permission.hasPermissions(context, permissions)) {
            // Permission is already granted
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // RC_PICK_IMAGE is the request code that onActivityResult checks for the picked image.
            startActivityForResult(Intent.createChooser(intent, "Select image"), Const.RC_PICK_IMAGE);
        } else {
            // Requesting permission
            ActivityCompat.requestPermissions(this, permissions, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Validates and submits the form: category is checked before title, then an image is required
     * only when adding. Text values and the optional PNG go out as one multipart map, and the
     * reply's "response" flag decides between finishing with RESULT_OK and showing the server
     * message.
     */
    public void addOrEditSlider(View view) {
        if (NetworkUtils.isConnected(context)) {
            // requireNonNull throws if a field returns no Editable; the URL may be empty and is
            // sent as is.
            String title = Objects.requireNonNull(fieldTitle.getText()).toString();
            String url = Objects.requireNonNull(fieldUrl.getText()).toString();
            String sliderType = "";

            RadioGroup rgSliderType = findViewById(R.id.rgSliderType);
            // Maps the checked button to the server's type string; with no button checked the type
            // stays empty and is still sent.
            int checkedId = rgSliderType.getCheckedRadioButtonId();
            if (checkedId == R.id.rbSlider) {
                sliderType = "slider";
            } else if (checkedId == R.id.rbBanner) {
                sliderType = "banner";
            } else if (checkedId == R.id.rbFeatured) {
                sliderType = "feature_slider";
            }

            Log.d(TAG, "addOrEditSlider: sliderType = "+sliderType);

            if (!categoryId.isEmpty() && !title.isEmpty()) {
                // Passes when editing or when an image was picked; adding without an image stops
                // here with a toast.
                if (!(slider == null && imgUri == null)) {
                    showProgress(true);

                    // Creating text request bodies for the form fields
                    RequestBody sliderStatusPart = RequestBody.create(MediaType.parse("text/plain"), "1");
                    RequestBody sliderTypePart = RequestBody.create(MediaType.parse("text/plain"), sliderType);
                    // The store id is the same stored value sent as created_by in the category
                    // requests.
                    RequestBody partStoreId = RequestBody.create(MediaType.parse("text/plain"), Storage.userStoreId(context));
                    RequestBody partCategoryId = RequestBody.create(MediaType.parse("text/plain"), categoryId);
                    RequestBody partTitle = RequestBody.create(MediaType.parse("text/plain"), title);
                    RequestBody partUrl = RequestBody.create(MediaType.parse("text/plain"), url);

                    Map<String, RequestBody> formData = new HashMap<>();
                    // slider_id is added only in edit mode, carrying the parsed slider's id.
                    if (slider != null) {
                        formData.put("slider_id", RequestBody.create(MediaType.parse("text/plain"), slider.getId()));
                    }
                    formData.put("slider_title", partTitle);
                    formData.put("slider_status", sliderStatusPart);
                    formData.put("slider_url", partUrl);
                    // The selected id goes under the sub_cat key, whether it came from the
                    // category or the sub-category spinner.
                    formData.put("sub_cat", partCategoryId);
                    formData.put("store_id", partStoreId);
                    formData.put("slider_type", sliderTypePart);

                    // When editing without a new pick, no image part is added at all.
                    if (imgUri != null) {
                        // Converting image type into .png; the picked image stays picked
                        Uri pngUri = FileUtils.convertImage(context, imgUri, ".png");
                        if (pngUri != null) {
                            // Converted file
                            File file = new File(FileUtils.getFilePathFromURI(context, pngUri, ".png"));
                            // Creating request body for binary file
                            RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
                            // The key carries the file name for the multipart part
                            formData.put("slider_img\"; filename=\"MyImage.png\"", image);
                        } else {
                            // A failed conversion hides the overlay and returns before any request
                            // is built.
                            showProgress(false);
                            Alerts.toast(context, "Failed to convert image");
                            return;
                        }
                    }

                    Log.d(TAG, "addOrEditSlider: formData = "+formData);

                    // Lenient Gson and a fresh Retrofit instance are built on every submission;
                    // the call returns a raw ResponseBody that is parsed by hand below.
                    Gson gson = new GsonBuilder().setLenient().create();
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BaseURL.URL_BASE)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build();

                    PostDataService postDataService = retrofit.create(PostDataService.class);
                    // addSlider is created first and replaced when editing; only the call held in
                    // the variable is enqueued.
                    Call<ResponseBody> call = postDataService.addSlider(formData);

                    if (slider != null) {
                        call = postDataService.editSlider(formData);
                    }

                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            showProgress(false);
                            if (response.body() != null) {
                                try {
                                    // string() reads the whole body, and an OkHttp body can be
                                    // read only once, so the JSON is kept in a local.
                                    String json = response.body().string();
                                    Log.d(TAG, "onResponse: addOrEditSlider -> json = " + json);
                                    try {
                                        JSONObject respObj = new JSONObject(json);

                                        // A missing "response" key throws and lands in the
                                        // JSONException branch, leaving the form open.
                                        if (respObj.getBoolean("response")) {

                                            Alerts.toast(context, "Successful");

                                            // Deleting image upload temp directory
                                            FileUtils.deleteUploadDirectory();

                                            // Finishing activity with result
                                            setResult(Activity.RESULT_OK);
                                            Transitions.finishActivity(context);

                                        } else {
                                            // On a false flag the server's message is shown and
                                            // the form stays open for another attempt.
                                            Alerts.toast(context, respObj.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "doInBackground: addOrEditSlider -> " + e.getMessage());
                                        Alerts.toast(context, "doInBackground: updateProfile -> " + e.getMessage());
                                    }
                                } catch (IOException e) {
                                    Log.e(TAG, "onResponse: addOrEditSlider -> " + e.getMessage());
                                    Alerts.toast(context, "onResponse: updateProfile -> " + e.getMessage());
                                }
                            } else {
                                Log.e(TAG, "onResponse: addOrEditSlider -> response.body is null");
                                Alerts.toast(context, "addOrEditSlider -> response.body is null");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A network failure hides the overlay; the form and picked image stay
                            // as they were so the user can resubmit.
                            showProgress(false);
                            Log.e(TAG, "onFailure: addOrEditSlider -> " + t.getMessage());
                            Alerts.toast(context, "onFailure: addOrEditSlider -> " + t.getMessage());
                        }
                    });

                } else {
                    Alerts.toast(context, "Please select an image");
                }
            } else {
                if (categoryId.isEmpty()) {
                    // Showing error message
                    Alerts.snackBar(layoutParent, "Please select a category");
                } else {
                    fieldTitle.requestFocus();
                    fieldTitle.setError("Title is required");
                }
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Toggles the progress overlay around the upload; it is hidden again in each callback outcome
     * and on conversion failure.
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_PICK_IMAGE matches the chooser started in pickImage. Cancelled picks, or picks
        // without a URI, leave the previous image in place.
        if (requestCode == Const.RC_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Only the URI is stored; conversion to PNG waits until submit.
            imgUri = data.getData();
            imgProduct.setImageURI(imgUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Const.RC_READ_N_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is checked, which belongs to the read permission requested
            // first; granting does not open the chooser by itself.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult: Permission granted");
                Alerts.toast(context, "Permission granted");
            } else {
                Log.e(TAG, "onRequestPermissionsResult: Permission denied");
                Alerts.toast(context, "Permission denied");
            }
        } else {
            // Reached for any request code other than RC_READ_N_WRITE_EXTERNAL_STORAGE.
            Log.e(TAG, "onRequestPermissionsResult: Permission request was canceled");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow takes the same finishing transition as the back button; the super
        // call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with Transitions.finishActivity and sets no result
        // here, unlike the success path in addOrEditSlider.
        Transitions.finishActivity(context);
    }
}
