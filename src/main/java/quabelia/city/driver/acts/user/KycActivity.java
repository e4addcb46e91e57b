/*
 * Lets the user view and submit KYC details for their store. On start, the store's KYC record is
 * fetched over Volley and saved, along with its status, into Storage; the form is then either
 * filled and locked or left open. The user picks one of four document types, fills in the name and
 * addresses, and attaches an image. The image comes through a permission check and a system picker
 * whose result lands in imgUri. Submitting converts that image to PNG and uploads it with the text
 * fields as multipart through Retrofit; on success the details are reloaded so the form reflects
 * the new status.
 */
package quabelia.city.driver.acts.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Kyc;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.retrofit.PostDataService;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.FileUtils;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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

public class KycActivity extends AppCompatActivity {
    private Context context = this;
    private String TAG = KycActivity.class.getSimpleName();
    /**
     * layoutParent is the anchor for every snackbar; the other view fields are found once in init
     * and changed later by the network callbacks.
     */
    private RelativeLayout layoutParent;
    private TextView textStatus, btnAttachDocument, btnSubmit;
    private TextInputEditText fieldName, fieldPermanentAddress, fieldCurrentAddress;
    private RadioButton rbAadhaar, rbDrivingLicense, rbPassport, rbVoterId;
    private CheckBox cbSameAddress;
    /**
     * Null until an image comes back from the picker. submitKyc requires it and then replaces it
     * with the converted PNG's Uri, or with null when conversion fails.
     */
    private Uri imgUri;
    private ImageView imgDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("KYC Verification");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        layoutParent = findViewById(R.id.layoutParent);
        textStatus = findViewById(R.id.textStatus);
        textStatus.setVisibility(View.GONE);
        btnSubmit = findViewById(R.id.btnSubmit);
        fieldName = findViewById(R.id.fieldName);
        fieldPermanentAddress = findViewById(R.id.fieldPermanentAddress);
        fieldCurrentAddress = findViewById(R.id.fieldCurrentAddress);
        rbAadhaar = findViewById(R.id.rbAadhaar);
        rbDrivingLicense = findViewById(R.id.rbDrivingLicense);
        rbPassport = findViewById(R.id.rbPassport);
        rbVoterId = findViewById(R.id.rbVoterId);
        cbSameAddress = findViewById(R.id.cbSameAddress);
        // Checking copies the permanent address as it is at that moment. Later edits to the
        // permanent address are not copied; the current field is refilled only when the box is
        // checked again.
        cbSameAddress.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                fieldCurrentAddress.clearFocus();
                fieldCurrentAddress.setEnabled(false);
                fieldCurrentAddress.setText(Objects.requireNonNull(fieldPermanentAddress.getText()).toString());
                if (Objects.requireNonNull(fieldCurrentAddress.getText()).toString().isEmpty()) {
                    // Unchecking fires this listener again with isChecked false, which re-enables
                    // the current address and focuses it. The requestFocus below therefore has to
                    // come after, so focus ends on the permanent address.
                    cbSameAddress.setChecked(false);
                    Alerts.snackBar(layoutParent, "Permanent address can't be empty");
                    fieldPermanentAddress.requestFocus();
                }
            } else {
                fieldCurrentAddress.requestFocus();
                fieldCurrentAddress.setEnabled(true);
            }
        });
        imgDocument = findViewById(R.id.imgDocument);
        imgDocument.setVisibility(View.GONE);
        btnAttachDocument = findViewById(R.id.btnAttachDocument);
        // Loading starts only after every view is bound, because the response handler sets their
        // text, visibility and enabled state.
        getKycDetails();
    }

    /**
     * Each call creates a new Volley queue and posts the store id as form data. A record is shown
     * only when its status is VERIFIED, PENDING or REJECTED and an ID image name is present;
     * otherwise the form stays blank and editable. A false server status, unparsable JSON or a
     * network error closes the screen, while having no connection only shows a dialog and leaves
     * the screen open.
     */
    private void getKycDetails() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_KYC_DETAILS,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getKycDetails: response = " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            if (respObj.getBoolean("status")) {
                                // Only the first entry of the kycdetails array is used.
                                JSONObject kycObj = respObj.getJSONArray("kycdetails").getJSONObject(0);
                                Kyc kyc = new Gson().fromJson(kycObj.toString(), Kyc.class);
                                // The status is also copied onto the stored store and saved, so
                                // code that reads the store from Storage sees the status from this
                                // response.
                                Storage.saveKyc(context, kyc);
                                Store store = Storage.userStore(context);
                                store.setKycStatus(kyc.getStatus());
                                Storage.saveUserStore(context, store);
                                if ((kyc.getStatus().equals(Const.VERIFIED) || kyc.getStatus().equals(Const.PENDING) || kyc.getStatus().equals(Const.REJECTED)) && kyc.getIdImage() != null && !kyc.getIdImage().isEmpty()) {
                                    // A document name outside these four leaves the radio group as
                                    // it was.
                                    switch (kyc.getDocumentName()) {
                                        case "AADHAAR":
                                            rbAadhaar.setChecked(true);
                                            break;
                                        case "DRIVING_LICENSE":
                                            rbDrivingLicense.setChecked(true);
                                            break;
                                        case "PASSPORT":
                                            rbPassport.setChecked(true);
                                            break;
                                        case "VOTER_ID":
                                            rbVoterId.setChecked(true);
                                            break;
                                    }
                                    // A REJECTED record stays editable so the user can choose
                                    // another document and resubmit. Any other status shown here
                                    // hides submit and attach and disables every input.
                                    if (!kyc.getStatus().equals(Const.REJECTED)) {
                                        btnSubmit.setVisibility(View.GONE);
                                        btnAttachDocument.setVisibility(View.GONE);
                                        cbSameAddress.setVisibility(View.GONE);
                                        rbAadhaar.setEnabled(false);
                                        rbDrivingLicense.setEnabled(false);
                                        rbPassport.setEnabled(false);
                                        rbVoterId.setEnabled(false);
                                        cbSameAddress.setEnabled(false);
                                        fieldName.setEnabled(false);
                                        fieldCurrentAddress.setEnabled(false);
                                        fieldPermanentAddress.setEnabled(false);
                                    }
                                    btnAttachDocument.setText(getString(R.string.change_document));
                                    fieldName.setText(kyc.getName());
                                    fieldCurrentAddress.setText(kyc.getCurrentAddress());
                                    fieldPermanentAddress.setText(kyc.getPermanentAddress());
                                    fieldName.clearFocus();
                                    fieldCurrentAddress.clearFocus();
                                    fieldPermanentAddress.clearFocus();
                                    imgDocument.setVisibility(View.VISIBLE);
                                    String imgUrl = BaseURL.IMG_KYC_URL + kyc.getIdImage();
                                    Log.d(TAG, "getKycDetails: imgUrl = " + imgUrl);
                                    Picasso.with(context).load(imgUrl).into(imgDocument);
                                    textStatus.setVisibility(View.VISIBLE);
                                    // The label is set only for VERIFIED and PENDING; for REJECTED
                                    // the status view is made visible with whatever text it
                                    // already holds.
                                    if (Storage.kycStatus(context).equals(Const.VERIFIED)) {
                                        textStatus.setText(getString(R.string.verified));
                                    } else if (Storage.kycStatus(context).equals(Const.PENDING)) {
                                        textStatus.setText(getString(R.string.kyc_request_submitted));
                                    }
                                    TextView textDocumentNote = findViewById(R.id.textDocumentNote);
                                    textDocumentNote.setTextColor(getResources().getColor(R.color.colorGray));
                                }
                            } else {
                                Alerts.toast(context, "Something went wrong on the server side");
                                Transitions.finishActivity(context);
                            }
                        } catch (JSONException ex) {
                            Log.e(TAG, "getKycDetails: " + ex.getMessage());
                            Alerts.toast(context, ex.getMessage());
                            Transitions.finishActivity(context);
                        }
                    }, error -> {
                showProgress(false);
                Alerts.handleVolleyError(error, "getKycDetails", context, true);
                Transitions.finishActivity(context);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(context));
                    Log.d(TAG, "getKycDetails: formData = " + formData);
                    return formData;
                }
            };
            queue.add(stringRequest);
        } else Alerts.dialogNoInternet(context);
    }

    /**
     * From TIRAMISU on, READ_MEDIA_IMAGES is requested, and READ_EXTERNAL_STORAGE before that;
     * either way exactly one permission is asked for. The picker opens at once when it is already
     * granted.
     */
    public void pickImage(View view) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (hasPermissions(this, permissions)) {
            openImagePicker();
        } else {
            // RC_PICK_IMAGE is shared with the picker. The two arrive in different callbacks,
            // and each checks it separately.
            ActivityCompat.requestPermissions(this, permissions, Const.RC_PICK_IMAGE);
        }
    }

    /**
     * Returns false at the first permission not granted; an empty list gives true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setAction(MediaStore.ACTION_PICK_IMAGES);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false); // one document image is taken
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        startActivityForResult(Intent.createChooser(intent, "Select Image"), Const.RC_PICK_IMAGE);
    }

    /**
     * Text is taken as typed, without trimming, so a value made only of spaces passes the empty
     * checks below.
     */
    public void submitKyc(View view) {
        if (NetworkUtils.isConnected(context)) {
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String permanentAddress = Objects.requireNonNull(fieldPermanentAddress.getText()).toString();
            String currentAddress = Objects.requireNonNull(fieldCurrentAddress.getText()).toString();


            // The checked radio button maps to the document name sent to the server, the same
            // names getKycDetails matches. With none checked it stays empty and blocks submission.
            String document = "";
            RadioGroup rgDocuments = findViewById(R.id.rgDocuments);
            int checkedId = rgDocuments.getCheckedRadioButtonId();
            if (checkedId == R.id.rbAadhaar) {
                document = "AADHAAR";
            } else if (checkedId == R.id.rbDrivingLicense) {
                document = "DRIVING_LICENSE";
            } else if (checkedId == R.id.rbPassport) {
                document = "PASSPORT";
            } else if (checkedId == R.id.rbVoterId) {
                document = "VOTER_ID";
            }
            Log.d(TAG, "submitKyc: document = " + document);

            // All five items are required: name, both addresses, a document type and an attached
            // image.
            if (!name.isEmpty() && !permanentAddress.isEmpty() && !currentAddress.isEmpty() && !document.isEmpty() && imgUri != null) {
                showProgress(true);
                // Each text value travels as its own text/plain part, keyed by the form field name
                // in the map below.
                RequestBody partStoreId = RequestBody.create(MediaType.parse("text/plain"), Storage.userStoreId(context));
                RequestBody partFileType = RequestBody.create(MediaType.parse("text/plain"), "idproff_image");
                RequestBody partName = RequestBody.create(MediaType.parse("text/plain"), name);
                RequestBody partPermanentAddress = RequestBody.create(MediaType.parse("text/plain"), permanentAddress);
                RequestBody partCurrentAddress = RequestBody.create(MediaType.parse("text/plain"), currentAddress);
                RequestBody partDocument = RequestBody.create(MediaType.parse("text/plain"), document);

                Map<String, RequestBody> formData = new HashMap<>();
                formData.put("store_id", partStoreId);
                Log.d(TAG, "store_id = " + Storage.userStoreId(context));
                formData.put("file_type", partFileType);
                Log.d(TAG, "file_type = idproff_image");
                formData.put("name", partName);
                Log.d(TAG, "name = " + name);
                formData.put("permanent_address", partPermanentAddress);
                Log.d(TAG, "permanent_address = " + permanentAddress);
                formData.put("current_address", partCurrentAddress);
                Log.d(TAG, "current_address = " + currentAddress);
                formData.put("document_name", partDocument);
                Log.d(TAG, "document_name = " + document);

                // The picked image is rewritten as PNG before upload, and imgUri is overwritten
                // with the result. If conversion fails, imgUri becomes null, so the next submit
                // stops at "Please attach a document" until an image is picked again.
                imgUri = FileUtils.convertImage(context, imgUri, ".png");
                if (imgUri == null) {
                    Alerts.toast(context, "Failed to convert image");
                    showProgress(false);
                    return;
                }
                File file = new File(FileUtils.getFilePathFromURI(context, imgUri, ".png"));
                RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
                // The key contains quote marks so that, once placed inside the part's name="..."
                // header, it also adds filename="MyImage.png" to the image part.
                formData.put("image\"; filename=\"MyImage.png\"", image);

                Log.d(TAG, "submitKyc: formData = " + formData);

                // A lenient Gson and a Retrofit instance are built for each submission against
                // BaseURL.URL_BASE. The call returns a raw ResponseBody, which is parsed below
                // with org.json rather than by the converter.
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();

                Retrofit retrofit = new retrofit2.Retrofit.Builder()
                        .baseUrl(BaseURL.URL_BASE)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                PostDataService postDataService = retrofit.create(PostDataService.class);
                Call<ResponseBody> call = postDataService.updateStoreKyc(formData);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        showProgress(false);
                        if (response.body() != null) {
                            try {
                                // string() consumes the body once; an IOException while reading it
                                // lands in the outer catch.
                                String json = response.body().string();
                                Log.d(TAG, "onResponse: submitKyc -> json = " + json);
                                try {
                                    JSONObject respObj = new JSONObject(json);
                                    // On success the upload directory is removed and the details
                                    // are fetched again, which locks the form when the new status
                                    // is VERIFIED or PENDING. A false status shows the server's
                                    // message and leaves the form as it is.
                                    if (respObj.getBoolean("status")) {
                                        FileUtils.deleteUploadDirectory();
                                        Alerts.toast(context, "Request Submitted");
                                        getKycDetails();
                                    } else
                                        Alerts.toast(context, respObj.getString("message"));
                                } catch (JSONException ex) {
                                    Log.e(TAG, "doInBackground: submitKyc -> " + ex.getMessage());
                                    Alerts.toast(context, "doInBackground: updateProfile -> " + ex.getMessage());
                                }
                            } catch (IOException ex) {
                                Log.e(TAG, "onResponse: submitKyc -> " + ex.getMessage());
                                Alerts.toast(context, "onResponse: updateProfile -> " + ex.getMessage());
                            }
                        } else {
                            Log.e(TAG, "onResponse: submitKyc -> response.body is null");
                            Alerts.toast(context, "submitKyc -> response.body is null");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable err) {
                        showProgress(false);
                        Log.e(TAG, "onFailure: submitKyc -> " + err.getMessage());
                        Alerts.toast(context, "onFailure: submitKyc -> " + err.getMessage());
                    }
                });
            } else {
                // Only the first missing item is reported, in the same order as the condition
                // above: name, permanent address, current address, document, then image.
                if (name.isEmpty()) {
                    fieldName.requestFocus();
                    fieldName.setError("Name required");
                } else if (permanentAddress.isEmpty()) {
                    fieldPermanentAddress.requestFocus();
                    fieldPermanentAddress.setError("Permanent address required");
                } else if (currentAddress.isEmpty()) {
                    fieldCurrentAddress.requestFocus();
                    fieldCurrentAddress.setError("Current address required");
                } else if (document.isEmpty()) {
                    Alerts.snackBar(layoutParent, "Please select a document");
                } else {
                    Alerts.snackBar(layoutParent, "Please attach a document");
                }
            }
        } else Alerts.dialogNoInternet(context);
    }

    /**
     * The overlay is looked up on every call; it is shown before each network call and hidden
     * again in that call's callbacks.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) layoutProgress.setVisibility(View.VISIBLE);
        else layoutProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a Uri is kept; cancelling leaves any earlier image
        // and preview in place.
        if (requestCode == Const.RC_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imgUri = data.getData();
            imgDocument.setImageURI(imgUri);
            imgDocument.setVisibility(View.VISIBLE);
            btnAttachDocument.setText(getString(R.string.change_document));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, and allPermissionsGranted
        // returns true for an empty array, so the length check is what makes that case count as a
        // denial.
        if (requestCode == Const.RC_PICK_IMAGE) {
            if (grantResults.length > 0 && allPermissionsGranted(grantResults)) {
                Log.e(TAG, "Permission granted");
                Alerts.toast(this, "Permission granted");
                openImagePicker();
            } else {
                Log.e(TAG, "Permission denied");
                Alerts.toast(this, "Permission denied");
                // After a denial, a false result from shouldShowRequestPermissionRationale means
                // the system will not show the prompt again, so the settings screen is offered
                // instead. Only the first permission is checked, and pickImage requests just one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        showSettingsDialog();
                    }
                } else {
                    Log.e(TAG, "Permission handling not required for older versions");
                }
            }
        }
    }

    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * "Go to Settings" opens this app's details page in system settings, addressed by a package
     * Uri built from getPackageName.
     */
    private void showSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Permission Required")
                .setMessage("This app needs storage access to select media. Please grant permission from settings.")
                .setPositiveButton("Go to Settings", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The home button is routed into onBackPressed so both ways out reach
     * Transitions.finishActivity; the superclass result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Transitions.finishActivity(context);
    }
}
