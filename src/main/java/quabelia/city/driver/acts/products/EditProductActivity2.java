/*
 * An Android screen for editing a product's extra details: three free-text fields (how to use,
 * benefits, disclaimer), up to 20 title/description spec rows, and up to 9 images. It reads the
 * product as JSON from the launching intent, builds the views, and then posts a Volley request
 * whose reply fills the fields, appends spec rows and adds server image URLs. The lists images and
 * detailItems are shared by reference with their adapters, so every change is followed by
 * updateImages or updateInformation to redraw the lists and toggle the entry controls.
 * updateProduct turns the current state into a multipart form sent through Retrofit, and on a
 * successful reply it sets RESULT_OK and closes the screen.
 */
package quabelia.city.driver.acts.products;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.adapters.product.ImageAdapter;
import quabelia.city.driver.adapters.product.ProductDetailAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.DetailItem;
import quabelia.city.driver.models.MyFile;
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
 * Views are looked up once in init and kept in fields, so init must run after setContentView and
 * before any listener or network callback touches them.
 */
public class EditProductActivity2 extends AppCompatActivity {
    /**
     * The activity serves as its own Context for storage lookups, alerts and both network stacks.
     */
    private Context context = this;
    private String TAG = EditProductActivity2.class.getSimpleName();

    /**
     * Free image slots out of a fixed limit of 9, recomputed in updateImages; for example, 4
     * images leave 5 slots.
     */
    private int imagesCanSelect = 9;
    private LinearLayout btnAddImage;

    private RelativeLayout layoutSpecs;
    private LinearLayout layoutSpecsEntry;

    private Product product;

    /**
     * images mixes server images (URL set, URI null) with locally picked ones (URI set).
     * deletedImages holds only the URLs of server images the user removed, and those are sent as
     * deleted_images.
     */
    private ArrayList<MyFile> images, deletedImages;
    private ImageAdapter imageAdapter;
    /**
     * Spec rows, shared with productDetailAdapter; manual entry stops once the count reaches 20.
     */
    private ArrayList<DetailItem> detailItems;
    private ProductDetailAdapter productDetailAdapter;

    private TextInputEditText fieldHowToUse, fieldBenefits, fieldDisclaimer;

    private RelativeLayout layoutParent;

    /**
     * Becomes true when the server returns no images, and from then on the add-image button shows
     * a message instead of asking for permissions.
     */
    private boolean primaryImageRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first because init looks up every view by id.
        setContentView(R.layout.activity_edit_product2);
        init();
    }

    private void init() {
        // This is null when the extra is absent. The subtitle and the detail loading are then
        // skipped, and updating sends nothing.
        product = new Gson().fromJson(getIntent().getStringExtra("product"), Product.class);
        // Created before any listener exists, so image removals can be recorded from the first
        // click.
        deletedImages = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Storage.isService chooses which string resource goes in the title, giving "Edit "
        // followed by the service or product label.
        if (Storage.isService(context)) {
            toolbar.setTitle("Edit " + getString(R.string.service));
        } else {
            toolbar.setTitle("Edit " + getString(R.string.product));
        }
        if (product != null && product.getTitle() != null) {
            toolbar.setSubtitle(product.getTitle());
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutParent = findViewById(R.id.layoutParent);
        layoutSpecs = findViewById(R.id.layoutSpecs);
        layoutSpecsEntry = findViewById(R.id.layoutSpecsEntry);

        btnAddImage = findViewById(R.id.btnAddImage);
        // The flag is read at click time, so a reply with no images blocks later clicks as well.
        btnAddImage.setOnClickListener(view -> {
            if (primaryImageRequired) {
                Alerts.snackBar(layoutParent, "Please add a primary image first on the editing page");
            } else {
                pickImage();
            }
        });

        fieldHowToUse = findViewById(R.id.fieldHowToUse);
        fieldBenefits = findViewById(R.id.fieldBenefits);
        fieldDisclaimer = findViewById(R.id.fieldDisclaimer);

        RecyclerView listImages = findViewById(R.id.listImages);
        // Three-column grid; the adapter holds the same images list, so changes must be followed
        // by notifyDataSetChanged.
        listImages.setLayoutManager(new GridLayoutManager(context, 3));
        images = new ArrayList<>();
        imageAdapter = new ImageAdapter(images);
        listImages.setAdapter(imageAdapter);
        // Removing a server image (URL present) records it for deletion on the server. A local
        // pick (URI only) is simply dropped because it was never uploaded. updateImages then frees
        // a slot.
        imageAdapter.setOnItemClickListener(position -> {
            MyFile image = images.get(position);
            if(image.getUrl() != null){
                deletedImages.add(new MyFile(null, image.getUrl()));
            }
            images.remove(position);
            updateImages();
        });

        TextInputEditText fieldSpecTitle = findViewById(R.id.fieldSpecTitle);
        TextInputEditText fieldSpecDetails = findViewById(R.id.fieldSpecDetails);
        TextView btnAddSpec = findViewById(R.id.btnAddSpec);
        btnAddSpec.setOnClickListener(view -> {
            // requireNonNull throws if an EditText returns null text instead of an empty string.
            String title = Objects.requireNonNull(fieldSpecTitle.getText()).toString();
            String details = Objects.requireNonNull(fieldSpecDetails.getText()).toString();
            // Both title and details are needed; otherwise the click does nothing and the typed
            // text stays.
            if (!title.isEmpty() && !details.isEmpty()) {
                DetailItem item = new DetailItem();
                item.setTitle(title);
                item.setDescription(details);
                // detailItems is assigned further down in init, but this lambda reads the field
                // only when clicked, which happens after init has finished.
                detailItems.add(item);
                updateInformation();

                // The inputs are cleared only after a row is added, ready for the next entry.
                fieldSpecTitle.setText("");
                fieldSpecDetails.setText("");
                fieldSpecTitle.clearFocus();
                fieldSpecDetails.clearFocus();
            }
        });
        RecyclerView listSpecs = findViewById(R.id.listSpecs);
        listSpecs.setLayoutManager(new LinearLayoutManager(context));
        // Must be assigned before the adapter is built and before updateInformation runs below.
        detailItems = new ArrayList<>();
        productDetailAdapter = new ProductDetailAdapter(detailItems);
        listSpecs.setAdapter(productDetailAdapter);
        productDetailAdapter.setOnItemClickListener(position -> {
            detailItems.remove(position);
            updateInformation();
        });

        // The first call, with an empty list, hides the spec list container and shows the entry
        // row.
        updateInformation();

        // The image progress bar starts hidden.
        showProgressImage(false);

        if (product != null) {
            getProductDetails(product.getId());
        }
    }

    /**
     * Sends product_id, the user's store id and related_products_required set to "0". The reply
     * fills the screen's state in order: text fields, spec rows, then images.
     */
    private void getProductDetails(String productId) {

        Map<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("store_id", Storage.userStoreId(context));
        params.put("related_products_required", "0");

        Log.d(TAG, "getProductDetails: params = " + params);

        // Offline, a no-internet dialog appears and nothing is loaded, so the fields stay empty.
        if (NetworkUtils.isConnected(context)) {

            // The overlay is hidden again in both the success and the error handler.
            showProgress(true);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.URL_GET_SINGLE_PRODUCT, params,
                    response -> {
                        showProgress(false);

                        Log.d(TAG, "getProductDetails: response = " + response.toString());

                        JSONObject detailObj;

                        try {
                            // A false "responce" flag is only logged, and the screen stays empty.
                            boolean status = response.getBoolean("responce");
                            if (status) {

                                // getJSONArray throws if a key is missing, and the catch below
                                // then skips the later sections. For example, with "Benefits"
                                // absent, how-to-use is filled but the disclaimer, specs and
                                // images are not.
                                JSONArray howToUseArr = response.getJSONArray("HowtoUse");
                                // Only the first element's detail_value is used; any further
                                // elements are ignored.
                                if (howToUseArr.length() > 0) {
                                    detailObj = howToUseArr.getJSONObject(0);
                                    fieldHowToUse.setText(detailObj.getString("detail_value"));
                                }

                                JSONArray benefitsArr = response.getJSONArray("Benefits");
                                if (benefitsArr.length() > 0) {
                                    detailObj = benefitsArr.getJSONObject(0);
                                    fieldBenefits.setText(detailObj.getString("detail_value"));
                                }

                                // The key is spelled "Desclimer" in the reply and must be read
                                // with that exact spelling.
                                JSONArray disclaimerArr = response.getJSONArray("Desclimer");
                                if (disclaimerArr.length() > 0) {
                                    detailObj = disclaimerArr.getJSONObject(0);
                                    fieldDisclaimer.setText(detailObj.getString("detail_value"));
                                }

                                JSONArray detailArr = response.getJSONArray("ProductInformation");
                                if (detailArr.length() > 0) {
                                    for (int i = 0; i < detailArr.length(); i++) {
                                        // Each entry is mapped by Gson onto DetailItem and
                                        // appended without clearing, so rows typed before the
                                        // reply arrived are kept.
                                        DetailItem item = new Gson().fromJson(detailArr.getJSONObject(i).toString(), DetailItem.class);
                                        detailItems.add(item);
                                    }
                                    updateInformation();
                                }

                                JSONArray imageArr = response.getJSONArray("Images");
                                if (imageArr.length() > 0) {
                                    for (int i = 0; i < imageArr.length(); i++) {
                                        // Server images get a null URI and their URL, which makes
                                        // removal record them and makes upload skip them.
                                        images.add(new MyFile(null, imageArr.getJSONObject(i).getString("detail_value")));
                                    }
                                    updateImages();
                                } else {
                                    // An empty image array sets the flag that blocks the add-image
                                    // button.
                                    primaryImageRequired = true;
                                }

                            } else {
                                Log.e(TAG, "getProductDetails: Something went wrong on the server side");
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "getProductDetails: " + e.getMessage());
                            Alerts.snackBar(layoutParent, e.getMessage());
                        }
                    }, error -> {
                showProgress(false);
                // Network and HTTP failures are passed to Alerts.handleVolleyError under this
                // method's tag.
                Alerts.handleVolleyError(error, "getProductDetails", context, true);
            });
            // Adding JsonObject request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "getProductDetails");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private void pickImage() {
        // Read and write storage are requested together under one request code.
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!Permission.hasPermissions(context, permissions)) {
            // Code RC_READ_N_WRITE_EXTERNAL_STORAGE must match the check in
            // onRequestPermissionsResult. If the permissions are already held, nothing happens.
            ActivityCompat.requestPermissions(this, permissions, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Slots are derived from the list size: 9 images give 0 and hide the add button, and removing
     * one gives 1 and shows it again.
     */
    private void updateImages() {
        imageAdapter.notifyDataSetChanged();
        imagesCanSelect = 9 - images.size();
        if (imagesCanSelect < 1) {
            btnAddImage.setVisibility(View.GONE);
        } else {
            btnAddImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The entry row is hidden once the count equals 20, and the list container is shown only when
     * at least one row exists.
     */
    private void updateInformation() {
        productDetailAdapter.notifyDataSetChanged();
        if (detailItems.size() == 20) {
            layoutSpecsEntry.setVisibility(View.GONE);
        } else {
            layoutSpecsEntry.setVisibility(View.VISIBLE);
        }
        if (detailItems.size() > 0) {
            layoutSpecs.setVisibility(View.VISIBLE);
        } else {
            layoutSpecs.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View, in the form of a click handler, and ignores it.
     */
    public void updateProduct(View view) {

        if (NetworkUtils.isConnected(context)) {

            // requireNonNull throws if a field returns null text.
            String howToUse = Objects.requireNonNull(fieldHowToUse.getText()).toString();
            String benefits = Objects.requireNonNull(fieldBenefits.getText()).toString();
            String disclaimer = Objects.requireNonNull(fieldDisclaimer.getText()).toString();

            // The request is sent for a product if any text field is non-empty, any image remains
            // (server images count too), or any spec row exists. Without a product, or if all are
            // empty, nothing is sent and no message is shown.
            if (product != null && (howToUse.length() + benefits.length() + disclaimer.length() > 0 | images.size() > 0 | detailItems.size() > 0)) {

                showProgress(true);

                // Each map entry becomes one form part; text values are plain-text bodies and
                // images are image/png bodies.
                Map<String, RequestBody> formData = new HashMap<>();

                RequestBody part = RequestBody.create(MediaType.parse("text/plain"), Storage.userStoreId(context));
                formData.put("store_id", part);

                part = RequestBody.create(MediaType.parse("text/plain"), product.getId());
                formData.put("product_id", part);

                part = RequestBody.create(MediaType.parse("text/plain"), howToUse);
                formData.put("how_to_use", part);

                part = RequestBody.create(MediaType.parse("text/plain"), benefits);
                formData.put("benefits", part);

                part = RequestBody.create(MediaType.parse("text/plain"), disclaimer);
                formData.put("disclaimer", part);

                // With no rows this stays "". Otherwise it is a JSON array of key/value pairs, so
                // a row "Weight"/"2 kg" becomes [{"key":"Weight","value":"2 kg"}]. If building the
                // array throws, specs stays "" and the request is still sent.
                String specs = "";
                if (detailItems.size() > 0) {
                    try {
                        JSONArray specsArr = new JSONArray();
                        for (int i = 0; i < detailItems.size(); i++) {
                            JSONObject specObj = new JSONObject();
                            specObj.put("key", detailItems.get(i).getTitle());
                            specObj.put("value", detailItems.get(i).getDescription());
                            specsArr.put(specObj);
                        }
                        specs = specsArr.toString();
                    } catch (JSONException e) {
                        Log.e(TAG, "updateProduct: " + e.getMessage());
                        Alerts.snackBar(layoutParent, e.getMessage());
                    }
                }

                Log.d(TAG, "updateProduct: specs = " + specs);

                part = RequestBody.create(MediaType.parse("text/plain"), specs);
                formData.put("information", part);

                // Each removed server image becomes {"key": product id, "value": image URL}. With
                // none removed, an empty string is sent.
                String deletedImagesStr = "";
                if (deletedImages.size() > 0) {
                    try {
                        JSONArray deletedImagesArr = new JSONArray();
                        for (int i = 0; i < deletedImages.size(); i++) {
                            JSONObject deletedImageObj = new JSONObject();
                            deletedImageObj.put("key", product.getId());
                            deletedImageObj.put("value", deletedImages.get(i).getUrl());
                            deletedImagesArr.put(deletedImageObj);
                        }
                        deletedImagesStr = deletedImagesArr.toString();
                    } catch (JSONException e) {
                        Log.e(TAG, "updateProduct: " + e.getMessage());
                        Alerts.snackBar(layoutParent, e.getMessage());
                    }
                }

                Log.d(TAG, "updateProduct: deletedImagesStr = " + deletedImagesStr);

                part = RequestBody.create(MediaType.parse("text/plain"), deletedImagesStr);
                formData.put("deleted_images", part);

                // Only locally picked images (URI set) are uploaded. Server images that were kept
                // are not sent again.
                ArrayList<MyFile> uriImages = new ArrayList<>();
                for(int i = 0; i < images.size(); i++){
                    MyFile image = images.get(i);
                    if(image.getUri() != null) {
                        uriImages.add(new MyFile(image.getUri(), null));
                    }
                }

                // Counts only the new files: 2 kept server images plus 1 new pick give "1".
                part = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(uriImages.size()));
                formData.put("image_count", part);

                if (uriImages.size() > 0) {
                    for (int i = 0; i < uriImages.size(); i++) {

                        // FileUtils resolves the content URI to a file path using a ".png" suffix,
                        // and the file is sent as an image/png body.
                        File file = new File(FileUtils.getFilePathFromURI(context, uriImages.get(i).getUri(), ".png"));
                        RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
                        // Keys run image0, image1, … in list order, matching image_count.
                        String key = "image" + i;
                        // The extra quoted text in the key adds a filename of sample.png to the
                        // part's name, so every file part carries the same filename.
                        formData.put(key + "\"; filename=\"sample.png\"", image);
                    }
                }

                Log.d(TAG, "updateProduct: formData = " + formData);

                // Lenient Gson lets the converter accept loosely formatted JSON. The Retrofit
                // client is built fresh for each update.
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();

                //creating the retrofit object
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(BaseURL.URL_BASE)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                //creating our api
                PostDataService postDataService = retrofit.create(PostDataService.class);

                //creating a call to the edit product method
                Call<ResponseBody> call = postDataService.editProduct2(formData);

                //finally performing the call
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // The overlay shown before sending is hidden on every path, including
                        // failure.
                        showProgress(false);

                        // Retrofit gives a null body for unsuccessful HTTP responses, and this
                        // case shows a snackbar.
                        if (response.body() != null) {
                            try {
                                // string() consumes the body, so it is read once into json.
                                String json = response.body().string();
                                Log.d(TAG, "onResponse: updateProduct -> json = " + json);
                                try {
                                    JSONObject respObj = new JSONObject(json);
                                    boolean status = respObj.getBoolean("responce");
                                    // Success returns RESULT_OK with an empty intent to the caller
                                    // and closes the screen; otherwise the server's "message" is
                                    // shown.
                                    if (status) {
                                        Alerts.toast(context, "Updated Successfully");
                                        setResult(Activity.RESULT_OK, new Intent());
                                        Transitions.finishActivity(context);
                                    } else {
                                        Alerts.snackBar(layoutParent, respObj.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "doInBackground: updateProduct -> " + e.getMessage());
                                    Alerts.snackBar(layoutParent, "doInBackground: updateProduct -> " + e.getMessage());
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "onResponse: updateProduct -> " + e.getMessage());
                                Alerts.snackBar(layoutParent, "onResponse: updateProduct -> " + e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "onResponse: updateProduct -> response.body is null");
                            Alerts.snackBar(layoutParent, "updateProduct -> response.body is null");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Called when the request could not be completed, for example with no
                        // connection or a failure while building the call.
                        showProgress(false);
                        Log.e(TAG, "onFailure: updateProduct -> " + t.getMessage());
                        Alerts.snackBar(layoutParent, "onFailure: updateProduct -> " + t.getMessage());
                    }
                });
            }

        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * The overlay is looked up on each call rather than cached in a field.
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
        // Results are passed to the superclass unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Toggles the image-area spinner.
     */
    private void showProgressImage(boolean show) {
        ProgressBar progressBarImage = findViewById(R.id.progressBarImage);
        if (show) {
            progressBarImage.setVisibility(View.VISIBLE);
        } else {
            progressBarImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request was just asked and the user has reacted
        if (requestCode == Const.RC_READ_N_WRITE_EXTERNAL_STORAGE) {
            // Only the first grant result is checked, so read granted with write denied still
            // reports "Permission granted".
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted
                Log.e(TAG, "onRequestPermissionsResult: Permission granted");
                Alerts.snackBar(layoutParent, "Permission granted");
            } else {
                // permission denied
                Log.e(TAG, "onRequestPermissionsResult: Permission denied");
                Alerts.snackBar(layoutParent, "Permission denied");
            }
        } else {
            // Any other request code is logged as cancelled.
            Log.e(TAG, "onRequestPermissionsResult: Permission request was canceled");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is routed through onBackPressed so both ways out leave the same
        // way.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass handles back first, and then Transitions.finishActivity runs for this
        // context.
        super.onBackPressed();
        Transitions.finishActivity(context);
    }
}
