/*
 * Lets a driver view or submit identity (KYC) verification. On creation it fetches the stored KYC
 * record over Volley and caches it through Storage. When a record with an ID image is in a
 * verified, pending or rejected state, it fills the form, loads both images with Picasso and locks
 * the form unless the state is rejected. Attaching an image goes through pickImage, which asks for
 * the media-read permission for the running SDK and then opens a picker. The result lands in a
 * registered launcher on SDK 33+ or in onActivityResult below that, and either way the chosen URI
 * is kept in docImgUri or licenseImgUri. submitKyc validates the form, copies each picked image
 * into a local file through getFilePathFromUri and sends everything in one Retrofit call, opening
 * the dashboard on success; load failures close the screen, while submit failures leave it open
 * for another try.
 */
package quabelia.city.driver.acts.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Kyc;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.models.UserVehicle;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

public class DriverKycActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so the lambdas and anonymous callbacks below can hand it to
     * Storage, Alerts and Transitions without qualifying this.
     */
    private Context context = this;
    private String TAG = DriverKycActivity.class.getSimpleName();

    private RelativeLayout layoutParent;
    private TextInputEditText fieldName, fieldPermanentAddress, fieldCurrentAddress;
    private RadioButton rbAadhaar, rbDrivingLicense, rbPassport, rbVoterId;
    private CheckBox cbSameAddress;
    private TextView btnAttachDocument, btnAttachLicense;
    private ImageView imgDocument, imgLicense;
    private TextView btnSubmit;
    private TextView textStatus;

    /**
     * One launcher per image slot, so each result already knows which slot it fills. They are
     * registered from onCreate because the activity result API requires registration before the
     * activity is started, and openImagePicker uses them only on SDK 33 and above.
     */
    private ActivityResultLauncher<Intent> docImageLauncher;
    private ActivityResultLauncher<Intent> licenseImageLauncher;
    /**
     * Null until the user attaches an image. submitKyc replaces each picked content URI with a
     * file URI of its local copy. A non-null docImgUri is required to submit, while licenseImgUri
     * may stay null only for the vehicle type checked in submitKyc.
     */
    private Uri docImgUri;
    private Uri licenseImgUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_kyc);
        // init has already started the asynchronous KYC fetch when the launchers are registered;
        // the launchers are first used only after the user taps an attach button.
        init();
        initActivityResultLaunchers();
    }

    private void init() {
        // The toolbar is shown by default and hidden when the launching intent carries a key_id
        // extra. Only the presence of the extra is checked, never its value.
        findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
        if (getIntent().hasExtra("key_id"))
            findViewById(R.id.layoutToolbar).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("KYC Verification");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutParent = findViewById(R.id.layoutParent);
        textStatus = findViewById(R.id.textStatus);
        // The status line and both image previews start hidden and are revealed only once a KYC
        // record or a picked image is available.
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
        // Ticking the box copies the permanent address into the current address field and disables
        // that field. The copy is a one-time snapshot: later edits to the permanent address do not
        // reach the current address while the box stays ticked.
        cbSameAddress.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                fieldCurrentAddress.clearFocus();
                fieldCurrentAddress.setEnabled(false);
                fieldCurrentAddress.setText(Objects.requireNonNull(fieldPermanentAddress.getText()).toString());
                if (Objects.requireNonNull(fieldCurrentAddress.getText()).toString().isEmpty()) {
                    // Unticking here re-enters this listener through the else branch, which
                    // re-enables and focuses the current address field. Focus then moves to the
                    // permanent address because its requestFocus runs after that nested call
                    // returns.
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
        // RC_DOC_IMAGE and RC_LICENSE_IMAGE serve as both the permission request code and the
        // picker request code. This lets onRequestPermissionsResult reopen the matching picker.
        btnAttachDocument.setOnClickListener(view -> pickImage(Const.RC_DOC_IMAGE));

        imgLicense = findViewById(R.id.imgLicense);
        imgLicense.setVisibility(View.GONE);
        btnAttachLicense = findViewById(R.id.btnAttachLicense);
        btnAttachLicense.setOnClickListener(view -> pickImage(Const.RC_LICENSE_IMAGE));

        // Runs last so every view the response handler touches has already been looked up.
        getKycDetails();
    }

    private void initActivityResultLaunchers() {
        // Initialize ActivityResultLauncher to handle the result of the image selection intent for SDK 33+.
        docImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                docImgUri = result.getData().getData();
                imgDocument.setImageURI(docImgUri);
                imgDocument.setVisibility(View.VISIBLE);
                btnAttachDocument.setText(getString(R.string.change_document));
            }
        });

        // Mirror of the document launcher for the license slot, with its own button label.
        licenseImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getData() != null) {
                licenseImgUri = result.getData().getData();
                imgLicense.setImageURI(licenseImgUri);
                imgLicense.setVisibility(View.VISIBLE);
                btnAttachLicense.setText(getString(R.string.change));
            }
        });
    }

    /**
     * POSTs store_id to the KYC details endpoint and expects JSON with a boolean status and a
     * kycdetails array, of which only the first element is read. A server-side false, a parse
     * error or a network error each end in a toast and a closed screen. Offline, only the
     * no-internet dialog is shown and the screen stays.
     */
    private void getKycDetails() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // A new Volley request queue is created on every call.
            RequestQueue queue = Volley.newRequestQueue(this);
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_KYC_DETAILS,
                    response -> {
                        showProgress(false);
                        Log.d(TAG, "getKycDetails: response = " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            if (respObj.getBoolean("status")) {
                                // getJSONObject(0) throws JSONException when kycdetails is empty,
                                // which lands in the catch below and closes the screen.
                                JSONObject kycObj = respObj.getJSONArray("kycdetails").getJSONObject(0);
                                final Kyc kyc = new Gson().fromJson(kycObj.toString(), Kyc.class);
                                // The record is cached both as a Kyc and as the kycStatus of the
                                // stored Store. The status text further down reads the status back
                                // from Storage rather than from kyc.
                                Storage.saveKyc(context, kyc);

                                Store store = Storage.userStore(context);
                                store.setKycStatus(kyc.getStatus());
                                Storage.saveUserStore(context, store); // status, 1 = requested, 2 = accepted, 3 = rejected

                                // The form is filled only for these three states with a non-empty
                                // ID image. Any other status, or a record without an ID image,
                                // leaves the form blank and editable.
                                if ((kyc.getStatus().equals(Const.VERIFIED) || kyc.getStatus().equals(Const.REJECTED) || kyc.getStatus().equals(Const.PENDING)) && kyc.getIdImage() != null && !kyc.getIdImage().isEmpty()) {
                                    // A document name outside these four cases matches nothing and
                                    // leaves every radio button unchecked.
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
                                    // A rejected record keeps all inputs enabled and the submit
                                    // button visible, with the fields prefilled from the rejected
                                    // data. docImgUri is still null at this point, so resubmitting
                                    // requires picking the document image again even though the
                                    // old one is displayed.
                                    if (!kyc.getStatus().equals(Const.REJECTED)) {
                                        btnSubmit.setVisibility(View.GONE); // don't display btnSubmit if kyc status isn't rejected
                                        btnAttachDocument.setVisibility(View.GONE); // don't display btnAttachDocument if kyc status isn't rejected
                                        btnAttachLicense.setVisibility(View.GONE); // don't display btnAttachLicense if kyc status isn't rejected
                                        cbSameAddress.setVisibility(View.GONE); // don't display cbSameAddress if kyc status isn't rejected
                                        rbAadhaar.setEnabled(false);
                                        rbDrivingLicense.setEnabled(false);
                                        rbPassport.setEnabled(false);
                                        rbVoterId.setEnabled(false);
                                        cbSameAddress.setEnabled(false);
                                        fieldName.setEnabled(false);
                                        fieldCurrentAddress.setEnabled(false);
                                        fieldPermanentAddress.setEnabled(false);
                                    }

                                    // Images already exist on the server, so both attach buttons
                                    // switch to their change labels.
                                    btnAttachDocument.setText(getString(R.string.change_document));
                                    btnAttachLicense.setText(getString(R.string.change));
                                    fieldName.setText(kyc.getName());
                                    fieldCurrentAddress.setText(kyc.getCurrentAddress());
                                    fieldPermanentAddress.setText(kyc.getPermanentAddress());
                                    fieldName.clearFocus();
                                    fieldCurrentAddress.clearFocus();
                                    fieldPermanentAddress.clearFocus();

                                    imgDocument.setVisibility(View.VISIBLE);
                                    // Both images are fetched from the same base URL, with the
                                    // file names stored in the record appended to it.
                                    String imgUrl = BaseURL.IMG_KYC_URL + kyc.getIdImage();
                                    Log.d(TAG, "getKycDetails: imgUrl = " + imgUrl);
                                    Picasso.with(context).load(imgUrl).into(imgDocument);

                                    imgLicense.setVisibility(View.VISIBLE);
                                    String licenseImgUrl = BaseURL.IMG_KYC_URL + kyc.getAddrImage();
                                    Log.d(TAG, "getKycDetails: licenseImgUrl = " + licenseImgUrl);
                                    Picasso.with(context).load(licenseImgUrl).into(imgLicense);

                                    textStatus.setVisibility(View.VISIBLE);
                                    // For a rejected status neither branch runs, so the status
                                    // view is made visible without any text set by this method.
                                    if (Storage.kycStatus(context).equals(Const.VERIFIED))
                                        textStatus.setText(getString(R.string.verified));
                                    else if (Storage.kycStatus(context).equals(Const.PENDING))
                                        textStatus.setText(getString(R.string.kyc_request_submitted));
                                    // The note texts under both images are greyed once a submitted
                                    // record is on display.
                                    TextView textDocumentNote = findViewById(R.id.textDocumentNote);
                                    textDocumentNote.setTextColor(getResources().getColor(R.color.colorGray));
                                    TextView textLicenseNote = findViewById(R.id.textLicenseNote);
                                    textLicenseNote.setTextColor(getResources().getColor(R.color.colorGray));
                                }
                            } else {
                                // A status of false from the server is treated as fatal for this
                                // screen: a toast, then the activity is closed.
                                Alerts.toast(context, "Something went wrong on the server side");
                                Transitions.finishActivity(context);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getKycDetails: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                            Transitions.finishActivity(context);
                        }
                    }, error -> {
                // Any Volley error also closes the screen after Alerts reports it.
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
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Requests READ_MEDIA_IMAGES on SDK 33 and later and READ_EXTERNAL_STORAGE before that. When
     * permission is missing, the picker is opened later from onRequestPermissionsResult, not from
     * here.
     */
    public void pickImage(int requestCode) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (hasPermissions(this, permissions)) {
            openImagePicker(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * Returns true only when every listed permission is granted; an empty list returns true.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void openImagePicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setAction(MediaStore.ACTION_PICK_IMAGES);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false); // Disable multiple selection
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }

        // Check if the device is running SDK 33 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Any code other than RC_DOC_IMAGE goes to the license launcher.
            if (requestCode == Const.RC_DOC_IMAGE) {
                docImageLauncher.launch(Intent.createChooser(intent, "Select Image"));
            } else {
                licenseImageLauncher.launch(Intent.createChooser(intent, "Select Image"));
            }
        } else {
            // For lower SDKs, use the old method
            startActivityForResult(Intent.createChooser(intent, "Select Image"), requestCode);
        }
    }

    /**
     * Validates the form, applies the license rule, copies the picked images to local files and
     * uploads everything in one request. Every failure before the upload returns early with a
     * message and the progress overlay hidden.
     */
    public void submitKyc(View view) {
        if (NetworkUtils.isConnected(context)) {
            // May be null; it is consulted only for the license rule below.
            UserVehicle userVehicle = Storage.userVehicle(context);

            // validation
            String name = Objects.requireNonNull(fieldName.getText()).toString();
            String permanentAddress = Objects.requireNonNull(fieldPermanentAddress.getText()).toString();
            String currentAddress = Objects.requireNonNull(fieldCurrentAddress.getText()).toString();
            // Stays empty when no radio button is checked, which fails validation.
            String document = "";
            RadioGroup rgDocuments = findViewById(R.id.rgDocuments);
            int checkedId = rgDocuments.getCheckedRadioButtonId();
            if (checkedId == R.id.rbAadhaar)
                document = "AADHAAR";
            else if (checkedId == R.id.rbDrivingLicense)
                document = "DRIVING_LICENSE";
            else if (checkedId == R.id.rbPassport)
                document = "PASSPORT";
            else if (checkedId == R.id.rbVoterId)
                document = "VOTER_ID";

            Log.d(TAG, "submitKyc: document = " + document);

            // All three text fields must be non-empty, a document type chosen and a document image
            // attached. Otherwise the else branch at the end reports the first missing item, in
            // this same order.
            if (!name.isEmpty() && !permanentAddress.isEmpty() && !currentAddress.isEmpty() && !document.isEmpty() && docImgUri != null) {
                // A license image is optional only when a stored vehicle exists and its type id
                // equals TOTO; with no stored vehicle it is always required. Example: stored type
                // TOTO and no license picked proceeds to the upload, while any other type shows
                // this snackbar.
                if (licenseImgUri == null && (userVehicle == null || !userVehicle.getVehicleTypeId().equals(Const.VehicleType.TOTO))) {
                    Alerts.snackBar(layoutParent, "Please attach driving license");
                } else {
                    showProgress(true);

                    // formData
                    RequestBody partStoreId = RequestBody.create(MediaType.parse("text/plain"), Storage.userStoreId(context));
                    // file_type and file_type1 carry fixed labels sent alongside the two image
                    // parts.
                    RequestBody partFileType = RequestBody.create(MediaType.parse("text/plain"), "idproff_image");
                    RequestBody partFileType1 = RequestBody.create(MediaType.parse("text/plain"), "addressproff_image");
                    RequestBody partName = RequestBody.create(MediaType.parse("text/plain"), name);
                    RequestBody partPermanentAddress = RequestBody.create(MediaType.parse("text/plain"), permanentAddress);
                    RequestBody partCurrentAddress = RequestBody.create(MediaType.parse("text/plain"), currentAddress);
                    RequestBody partDocument = RequestBody.create(MediaType.parse("text/plain"), document);

                    // Map keys become part names when the map is sent as multipart parts. The
                    // image keys further down append a filename attribute after the part name, so
                    // those parts also declare a filename.
                    Map<String, RequestBody> formData = new HashMap<>();
                    formData.put("store_id", partStoreId);
                    Log.d(TAG, "store_id = " + Storage.userStoreId(context));
                    formData.put("file_type", partFileType);
                    Log.d(TAG, "file_type = idproff_image");
                    formData.put("file_type1", partFileType1);
                    Log.d(TAG, "file_type1 = addressproff_image");
                    formData.put("name", partName);
                    Log.d(TAG, "name = " + name);
                    formData.put("permanent_address", partPermanentAddress);
                    Log.d(TAG, "permanent_address = " + permanentAddress);
                    formData.put("current_address", partCurrentAddress);
                    Log.d(TAG, "current_address = " + currentAddress);
                    formData.put("document_name", partDocument);
                    Log.d(TAG, "document_name = " + document);

                    // Convert content URI to file path
                    String docPath = getFilePathFromUri(docImgUri);
                    // A null path means the content could not be copied, or the URI scheme was
                    // neither content nor file; nothing is sent in that case.
                    if (docPath == null) {
                        Alerts.toast(context, "Failed to convert image");
                        showProgress(false);
                        return;
                    }
                    // From here on docImgUri holds a file URI of the local copy rather than the
                    // picked content URI. The File built below reads its path back, and a retry
                    // converts it again.
                    docImgUri = Uri.fromFile(new File(docPath));
                    // The license copy is attempted only when one was picked, and a failure there
                    // also stops before anything is sent.
                    if (licenseImgUri != null) {
                        String licensePath = getFilePathFromUri(licenseImgUri);
                        if (licensePath == null) {
                            Alerts.toast(context, "Failed to convert image");
                            showProgress(false);
                            return;
                        }
                        licenseImgUri = Uri.fromFile(new File(licensePath));
                    }

                    // Create the image parts from the copied files
                    File docFile = new File(docImgUri.getPath());
                    // Both image parts are labelled image/png and given a .png filename whatever
                    // the picked format; the bytes are the copied file as it is.
                    RequestBody docImage = RequestBody.create(MediaType.parse("image/png"), docFile);
                    formData.put("image\"; filename=\"DocumentImage.png\"", docImage);
                    if (licenseImgUri != null) {
                        File licenseFile = new File(licenseImgUri.getPath());
                        RequestBody licenseImage = RequestBody.create(MediaType.parse("image/png"), licenseFile);
                        formData.put("image1\"; filename=\"LicenseImage.png\"", licenseImage);
                    }

                    Log.d(TAG, "submitKyc: formData = " + formData);

                    // A fresh Retrofit instance is built for every submission. The result is taken
                    // as a raw ResponseBody, so the lenient Gson converter does not parse it; the
                    // JSON is read by hand below.
                    Gson gson = new GsonBuilder().setLenient().create();
                    Retrofit retrofit = new Retrofit.Builder()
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
                                    // string() reads the whole body at once and can only be called
                                    // once per response.
                                    String json = response.body().string();
                                    Log.d(TAG, "onResponse: submitKyc -> json = " + json);
                                    try {
                                        JSONObject respObj = new JSONObject(json);
                                        // On success FileUtils.deleteUploadDirectory runs, then
                                        // the dashboard opens and this screen finishes. A false
                                        // status shows the server's message and leaves the form
                                        // for another try.
                                        if (respObj.getBoolean("status")) {
                                            // delete upload directory
                                            FileUtils.deleteUploadDirectory();
                                            Alerts.toast(context, "Request Submitted");
                                            startActivity(new Intent(context, DashboardActivity.class));
                                            finish();
                                        } else {
                                            Alerts.toast(context, respObj.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "doInBackground: submitKyc -> " + e.getMessage());
                                        Alerts.toast(context, "doInBackground: updateProfile -> " + e.getMessage());
                                    }
                                } catch (IOException e) {
                                    Log.e(TAG, "onResponse: submitKyc -> " + e.getMessage());
                                    Alerts.toast(context, "onResponse: updateProfile -> " + e.getMessage());
                                }
                            } else {
                                Log.e(TAG, "onResponse: submitKyc -> response.body is null");
                                Alerts.toast(context, "submitKyc -> response.body is null");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Network or I/O failures leave the form open. Both URIs now point at
                            // local copies, so a retry takes the file branch of getFilePathFromUri
                            // and reuses those paths without copying again.
                            showProgress(false);
                            Log.e(TAG, "onFailure: submitKyc -> " + t.getMessage());
                            Alerts.toast(context, "onFailure: submitKyc -> " + t.getMessage());
                        }
                    });
                }
            } else {
                // The checks run in the same order as the combined condition, so exactly one
                // message appears per tap.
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
                } else if (docImgUri == null) {
                    Alerts.snackBar(layoutParent, "Please attach a document");
                }
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }


    /**
     * Returns a filesystem path for a content or file URI. A content URI is copied into the
     * app-specific external Downloads directory under the provider's display name, so two picks
     * with the same display name write to the same file. A file URI returns its own path. A cursor
     * with no row, an unusable name or an IOException during the copy yields null.
     */
    private String getFilePathFromUri(Uri uri) {
        String filePath = null;

        if (uri != null && "content".equals(uri.getScheme())) {
            // Copy the content into the app's downloads folder under its display name
            String[] projection = {MediaStore.Files.FileColumns.DISPLAY_NAME};
            try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    // getName strips any directory parts from the display name. The empty, dot and
                    // double-dot checks reject names that would not denote a plain file inside the
                    // target directory.
                    String fileName = new File(displayName).getName();
                    if (!fileName.isEmpty() && !".".equals(fileName) && !"..".equals(fileName)) {
                        File tempFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                        try (InputStream inputStream = getContentResolver().openInputStream(uri);
                             OutputStream outputStream = new FileOutputStream(tempFile)) {
                            // Copies in 1024-byte chunks until read signals end of stream.
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                            // The path is set only after the copy completes, so a copy that throws
                            // part-way still returns null.
                            filePath = tempFile.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if ("file".equals(uri.getScheme())) {
            // The file is already in the filesystem, no need to copy it
            filePath = uri.getPath();
        }

        return filePath;
    }

    /**
     * Looks the overlay up on every call. Calls are not counted, so a single hide clears it
     * however many shows came before.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show)
            layoutProgress.setVisibility(View.VISIBLE);
        else
            layoutProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For lower SDKs, handle the result in onActivityResult
        if (requestCode == Const.RC_DOC_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            docImgUri = data.getData();
            imgDocument.setImageURI(docImgUri);
            imgDocument.setVisibility(View.VISIBLE);
            btnAttachDocument.setText(getString(R.string.change_document));
        }
        if (requestCode == Const.RC_LICENSE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            licenseImgUri = data.getData();
            imgLicense.setImageURI(licenseImgUri);
            imgLicense.setVisibility(View.VISIBLE);
            btnAttachLicense.setText(getString(R.string.change));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Const.RC_DOC_IMAGE || requestCode == Const.RC_LICENSE_IMAGE) {
            if (grantResults.length > 0 && allPermissionsGranted(grantResults)) {
                // Permission granted
                Log.e(TAG, "Permission granted");
                Alerts.toast(this, "Permission granted");
                openImagePicker(requestCode);
            } else {
                // Permission denied
                Log.e(TAG, "Permission denied");
                Alerts.toast(this, "Permission denied");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // After a denial, a false rationale result means the system will not prompt
                    // again, so the user is sent to app settings instead. Only the first
                    // permission is checked because pickImage requests one.
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        // User has selected "Don't ask again"
                        showSettingsDialog();
                    }
                } else {
                    // Permission handling for versions below SDK 23
                    Log.e(TAG, "Permission handling not required for older versions");
                }
            }
        }
    }

    /**
     * An empty array returns true, which is why the caller also checks the length first.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's details page in system settings. Returning from there does not reopen the
     * picker, so the user has to tap attach again.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed so it leaves the screen exactly as
        // the system back button does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Both the up arrow and system back reach this method, so any transition
        // Transitions.finishActivity applies is shared by both paths.
        super.onBackPressed();
        Transitions.finishActivity(context);
    }
}
