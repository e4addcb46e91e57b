/*
 * Edits one category received as JSON in the "data" extra. init fills the title field and loads
 * the current image, pickImage and onActivityResult let the user choose a replacement image, and
 * editCategory posts everything as a multipart form through Retrofit. State passes through fields:
 * category is set once in init and supplies the id, parent id and current file name, while imgUri
 * stays null until an image is picked and decides whether an image part is sent. On a true
 * "response" flag the activity sets RESULT_OK for its caller before finishing; any other outcome
 * keeps the screen open and shows a toast.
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
import android.widget.ProgressBar;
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
import com.squareup.picasso.Picasso;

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

public class EditCategoryActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for toasts, Picasso, permission checks and storage
     * lookups, including inside the Retrofit callback.
     */
    private Context context = this;
    private String TAG = EditCategoryActivity.class.getSimpleName();

    /**
     * Decoded once in init; editCategory reads its id, parent id and current image name, so it
     * must be non-null before any button is pressed.
     */
    private Category category;
    private TextInputEditText fieldName;
    private ImageView imgCategory;
    /**
     * Null until onActivityResult stores a picked image; while null, editCategory sends only the
     * old file name and no image part.
     */
    private Uri imgUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_category);
        init();
    }

    private void init() {
        // Requires the "data" extra: Gson returns null for a null string, and the getTitle calls
        // below would then throw.
        category = new Gson().fromJson(getIntent().getStringExtra("data"), Category.class);

        // The image progress bar starts hidden, and the Picasso load below does not toggle it.
        showProgressImg(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit");
        toolbar.setSubtitle(category.getTitle());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        imgCategory = findViewById(R.id.imgCategory);
        fieldName = findViewById(R.id.fieldName);

        fieldName.setText(category.getTitle());

        // The URL is the configured prefix followed by the stored file name, so an image value of
        // "a.png" is fetched from IMG_CATEGORY_URL plus "a.png".
        String imgUrl = BaseURL.IMG_CATEGORY_URL + category.getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);
        // Picasso fetches asynchronously and fills imgCategory when done, so init returns before
        // the picture appears.
        Picasso.with(context).load(imgUrl).into(imgCategory);
    }

    private void showProgressImg(boolean show) {
        ProgressBar progressBarImg = findViewById(R.id.progressBarImg);
        if (show) {
            progressBarImg.setVisibility(View.VISIBLE);
        } else {
            progressBarImg.setVisibility(View.GONE);
        }
    }

    /**
     * A public void method taking a View fits an android:onClick binding in the layout; it needs
     * both storage permissions before opening the system chooser for any image type.
     */
    public void pickImage(View view) {
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (Permission.hasPermissions(context, permissions)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code RC_PICK_IMAGE is the one onActivityResult accepts for the picked image.
            startActivityForResult(Intent.createChooser(intent, "Select image"), Const.RC_PICK_IMAGE);
        } else {
            // The picker is not opened after the grant, so the user has to tap again once code
            // RC_READ_N_WRITE_EXTERNAL_STORAGE comes back.
            ActivityCompat.requestPermissions(this, permissions, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Checks connectivity and a non-empty name, builds the form parts and sends them
     * asynchronously; the progress overlay covers the screen from the send until either callback
     * runs.
     */
    public  void editCategory(View view) {
        if (NetworkUtils.isConnected(context)) {
            // requireNonNull throws if the field returns no Editable; only an empty string is
            // rejected below, so a name made of spaces passes.
            final String name = Objects.requireNonNull(fieldName.getText()).toString();
            if (!name.isEmpty()) {
                showProgress(true);

                RequestBody k_cat_id, k_cat_name, k_parent, k_cat_status, k_arb_cat_name, k_store_id, k_filename;
                // Every text field is sent as a text/plain part; cat_status is always "1" and
                // arb_cat_title repeats the typed name.
                k_cat_id = RequestBody.create(MediaType.parse("text/plain"), category.getId());
                k_cat_name = RequestBody.create(MediaType.parse("text/plain"), name);
                k_parent = RequestBody.create(MediaType.parse("text/plain"), category.getParentCategoryId());
                k_cat_status = RequestBody.create(MediaType.parse("text/plain"), "1");
                k_arb_cat_name = RequestBody.create(MediaType.parse("text/plain"), name);
                k_store_id = RequestBody.create(MediaType.parse("text/plain"), Storage.userStoreId(context));
                // The current file name is always sent, even when a new image part is added below.
                k_filename = RequestBody.create(MediaType.parse("text/plain"), category.getImage());

                Map<String, RequestBody> formData = new HashMap<>();
                formData.put("cat_id", k_cat_id);
                formData.put("cat_title", k_cat_name);
                formData.put("parent", k_parent);
                formData.put("cat_status", k_cat_status);
                formData.put("arb_cat_title", k_arb_cat_name);
                formData.put("store_id", k_store_id);
                formData.put("filename", k_filename);


                if (imgUri != null) {
                    // FileUtils resolves the content URI to a file path with a .png suffix, and
                    // the part is labelled image/png whatever format was picked.
                    String path = FileUtils.getFilePathFromURI(context, imgUri, ".png");
                    File file = new File(path);
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
                    // The key closes the part name and appends a filename, so in the multipart
                    // Content-Disposition header this part appears as file cat_img named
                    // MyImage.png.
                    formData.put("cat_img\"; filename=\"MyImage.png\"", requestFile);
                }

                Log.d(TAG, "editCategory: formData = " + formData);

                // Lenient Gson accepts loosely formed JSON; a new Retrofit instance is built on
                // every submit.
                Gson gson = new GsonBuilder().setLenient().create();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(BaseURL.URL_BASE)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                PostDataService postDataService = retrofit.create(PostDataService.class);
                Call<ResponseBody> call = postDataService.editCategory(formData);
                // enqueue runs the request off the main thread, and Retrofit on Android delivers
                // both callbacks on the main thread, so views can be touched there.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The overlay is hidden first, so every branch below leaves the screen
                        // usable.
                        showProgress(false);
                        // Retrofit leaves body() null for non-2xx responses, so an HTTP error
                        // status lands in the else branch.
                        if (response.body() != null) {
                            try {
                                // string() reads the whole stream once and can throw IOException,
                                // which the outer handler catches.
                                String json = response.body().string();
                                Log.d(TAG, "onResponse: editCategory -> json = " + json);
                                try {
                                    JSONObject respObj = new JSONObject(json);
                                    // getBoolean throws JSONException when "response" is absent or
                                    // not a boolean, and the inner catch turns that into a toast.
                                    if (respObj.getBoolean("response")) {
                                        Alerts.toast(context, "Updated Successfully");
                                        // RESULT_OK makes MyCategoriesActivity reload its list
                                        // (request code RC_EDIT_CATEGORY).
                                        setResult(RESULT_OK, new Intent());
                                        Transitions.finishActivity(context);
                                    } else {
                                        // On a false flag the server's "message" is shown and the
                                        // form stays open for another attempt.
                                        Alerts.toast(context, respObj.getString("message"));
                                    }
                                } catch (JSONException je) {
                                    Log.e(TAG, "doInBackground: editCategory -> " + je.getMessage());
                                    Alerts.toast(context, "doInBackground: editCategory -> " + je.getMessage());
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "onResponse: editCategory -> " + e.getMessage());
                                Alerts.toast(context, "onResponse: editCategory -> " + e.getMessage());
                            }
                        } else {
                            Log.e(TAG, "onResponse: editCategory -> response.body is null");
                            Alerts.toast(context, "editCategory -> response.body is null");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showProgress(false);
                        Log.e(TAG, "onFailure: editCategory -> " + t.getMessage());
                        Alerts.toast(context, "onFailure: editCategory -> " + t.getMessage());
                    }
                });
            } else {
                // An empty name sends nothing and marks the field instead.
                fieldName.requestFocus();
                fieldName.setError("Name is required");
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Looks the overlay up on every call rather than caching it.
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

        // Only a successful pick under RC_PICK_IMAGE with a non-null URI is accepted; cancelling
        // leaves imgUri and the preview unchanged.
        if (requestCode == Const.RC_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new File(FileUtils.getFilePathFromURI(context, data.getData(), ".png"));
            // The URI is kept for editCategory and shown at once as a preview, before anything is
            // uploaded.
            imgUri = data.getData();
            imgCategory.setImageURI(imgUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Const.RC_READ_N_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is checked, which matches the read permission, the first of
            // the pair requested in pickImage.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult: Permission granted");
                Alerts.toast(context, "Permission granted");
            } else {
                Log.e(TAG, "onRequestPermissionsResult: Permission denied");
                Alerts.toast(context, "Permission denied");
            }
        } else {
            // Results for any other request code are only logged.
            Log.e(TAG, "onRequestPermissionsResult: Permission request was canceled");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed so it ends the same way as the back key;
        // super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then Transitions.finishActivity is called with the
        // same context.
        super.onBackPressed();
        Transitions.finishActivity(context);
    }
}
