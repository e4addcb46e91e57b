/*
 * Lets the user create a category, or a sub-category when the launching intent passes a JSON
 * category in "key_id", from a typed name and a picked image. init reads the extra and sets the
 * toolbar title, pickImage and onActivityResult fill imgUri, and addCategory converts that image
 * to PNG, builds a multipart form and posts it with Retrofit. Only a reply whose "response" field
 * is true returns RESULT_OK to the caller and finishes the screen. Every other outcome keeps the
 * form open and shows a toast, snackbar, dialog or field error. The wording switches between
 * package and category terms according to Storage.isService.
 */
package quabelia.city.driver.acts.categorie;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Category;
import quabelia.city.driver.retrofit.PostDataService;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.FileUtils;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Permission;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddCategoryActivity extends AppCompatActivity {

    /**
     * Holds this activity so helpers and the Retrofit callback get the activity itself as their
     * Context.
     */
    private Context context = this;
    private String TAG = AddCategoryActivity.class.getSimpleName();

    private RelativeLayout layoutParent;
    private ImageView imgCategory;
    private TextInputEditText fieldName;
    /**
     * Set only by a successful pick in onActivityResult, then replaced in addCategory by the
     * converted PNG uri; null means no image yet, and the upload is refused.
     */
    private Uri imgUri;
    /**
     * Starts as the raw "key_id" extra and, for a sub-category, becomes the parsed category's id;
     * it is sent as the "parent" form field, so "0" means a top-level category.
     */
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_category);
        init();
    }

    private void init() {
        // The extra must be present, because a missing extra makes the requireNonNull below throw;
        // "0" selects top-level mode and any other value is read as Category JSON.
        categoryId = getIntent().getStringExtra("key_id");

        Toolbar toolbar = findViewById(R.id.toolbar);

        if (Objects.requireNonNull(categoryId).equals("0")) {
            if (Storage.isService(context)) {
                toolbar.setTitle("Add " + getString(R.string.item_package));
            } else {
                toolbar.setTitle("Add " + getString(R.string.item_category));
            }
        } else {
            // After parsing, categoryId keeps only the id and the category title becomes the
            // toolbar subtitle, so the user sees which parent they are adding under.
            Category category = new Gson().fromJson(categoryId, Category.class);
            categoryId = category.getId();
            if (Storage.isService(context)) {
                toolbar.setTitle("Add " + getString(R.string.item_sub_package));
            } else {
                toolbar.setTitle("Add " + getString(R.string.item_sub_category));
            }
            toolbar.setSubtitle(category.getTitle());
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutParent = findViewById(R.id.layoutParent);
        imgCategory = findViewById(R.id.imgCategory);
        fieldName = findViewById(R.id.fieldName);
    }

    /**
     * Opens the picker only when both storage permissions are already held; otherwise it asks for
     * them (code RC_READ_N_WRITE_EXTERNAL_STORAGE) and the user must tap again, since the grant
     * handler does not reopen the picker.
     */
    public void pickImage(View view) {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Permission.hasPermissions(context, permissions)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code RC_PICK_IMAGE must match the check in onActivityResult.
            startActivityForResult(Intent.createChooser(intent, "Select image"), Const.RC_PICK_IMAGE);
        } else {
            ActivityCompat.requestPermissions(this, permissions, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Checks network, then image and name, then uploads. With no image the snackbar wins even if
     * the name is also empty; an empty name with an image set puts the error on the name field
     * instead.
     */
    public void addCategory(View view) {
        if (NetworkUtils.isConnected(context)) {
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            if (imgUri != null && !name.isEmpty()) {

                // The picked uri is overwritten with the PNG copy, so a later tap starts from that
                // copy; a null result stops here, before the progress overlay appears.
                imgUri = FileUtils.convertImage(context, imgUri, ".png");
                if (imgUri == null) {
                    Alerts.toast(context, "Failed to convert image");
                    return;
                }

                showProgress(true);

                // Every text value goes out as a text/plain part; cat_title and arb_cat_title both
                // carry the same typed name, and cat_status is always "1".
                RequestBody _title = RequestBody.create(MediaType.parse("text/plain"), name);
                RequestBody _parent = RequestBody.create(MediaType.parse("text/plain"), categoryId);
                RequestBody _status = RequestBody.create(MediaType.parse("text/plain"), "1");
                RequestBody _arbTitle = RequestBody.create(MediaType.parse("text/plain"), name);
                RequestBody _storeId = RequestBody.create(MediaType.parse("text/plain"), Storage.userStoreId(context));

                // Reads the file behind the converted uri, using the same ".png" suffix that the
                // conversion used.
                File fileImg = new File(FileUtils.getFilePathFromURI(context, imgUri, ".png"));
                RequestBody _img = RequestBody.create(MediaType.parse("image/png"), fileImg);

                Map<String, RequestBody> formData = new HashMap<>();
                formData.put("cat_title", _title);
                formData.put("parent", _parent);
                formData.put("cat_status", _status);
                formData.put("arb_cat_title", _arbTitle);
                formData.put("store_id", _storeId);
                // The key contains a closing quote and a filename attribute. When it is placed
                // inside a multipart part's name="..." header, the image part also gets the
                // filename MyImage.png.
                formData.put("cat_img\"; filename=\"MyImage.png\"", _img);

                Log.d(TAG, "addCategory: formData = " + formData);

                // Builds a new Retrofit instance on every upload, with a lenient Gson converter,
                // against BaseURL.URL_BASE.
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(BaseURL.URL_BASE)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                PostDataService request = retrofit.create(PostDataService.class);
                Call<ResponseBody> call = request.createCategory(formData);
                // enqueue sends the request off the main thread; on Android, Retrofit delivers the
                // callbacks on the main thread, so they can touch views directly.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The overlay is hidden first, so it clears on every completed exchange; a
                        // non-2xx reply has a null body and takes the else branch.
                        showProgress(false);
                        if (response.body() != null) {
                            try {
                                // string() consumes the body, so it can be read only once. The
                                // reply must be a JSON object with a boolean "response", plus a
                                // "message" when that flag is false.
                                String json = response.body().string();
                                Log.d(TAG, "onResponse: addCategory -> json = " + json);
                                try {
                                    JSONObject respObj = new JSONObject(json);
                                    boolean success = respObj.getBoolean("response");
                                    if (success) {
                                        Alerts.toast(context, "Created Successfully");
                                        // RESULT_OK is set before finishing so the caller's
                                        // onActivityResult can see that a category was created.
                                        setResult(RESULT_OK, new Intent());
                                        FileUtils.deleteUploadDirectory();
                                        Transitions.finishActivity(context);
                                    } else {
                                        Alerts.toast(context, respObj.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "doInBackground: addCategory -> " + e.getMessage());
                                    Alerts.toast(context, "doInBackground: addCategory -> " + e.getMessage());
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "onResponse: addCategory -> " + e.getMessage());
                                Alerts.toast(context, "onResponse: addCategory -> " + e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "onResponse: addCategory -> response.body is null");
                            Alerts.toast(context, "addCategory -> response.body is null");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Reached on transport errors, such as no route or a timeout; imgUri and
                        // the typed name are kept, so the user can tap again.
                        showProgress(false);
                        Log.e(TAG, "onFailure: addCategory -> " + t.getMessage());
                        Alerts.toast(context, "onFailure: uploadFile -> " + t.getMessage());
                    }
                });

            } else if (imgUri == null) {
                Alerts.snackBar(layoutParent, "Please select an image");
            } else {
                fieldName.requestFocus();
                fieldName.setError("Name is required");
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    //show or hide progress loader
    private void showProgress(boolean show) {
        // Looks up the overlay on each call; it covers the form while the upload runs.
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    //handle activity for results
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves imgUri and the preview unchanged.
        if (requestCode == Const.RC_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                imgUri = data.getData();
                imgCategory.setImageURI(imgUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == Const.RC_READ_N_WRITE_EXTERNAL_STORAGE) {
            // Only grantResults[0] decides the message, which is the read permission given
            // pickImage's array order.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult: Permission granted");
                Alerts.toast(context, "Permission granted");
            } else {
                Log.e(TAG, "onRequestPermissionsResult: Permission denied");
                Alerts.toast(context, "Permission denied");
            }
        } else {
            // Any other request code is only logged.
            Log.e(TAG, "onRequestPermissionsResult: Permission request was canceled");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it uses the same Transitions exit as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaving this way sets no result, so the caller gets RESULT_CANCELED unless an upload
        // succeeded first.
        Transitions.finishActivity(context);
    }
}
