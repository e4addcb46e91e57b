/*
 * Shows the signed-in store's profile and lets the user edit it, confirm a new mobile number or
 * email with a one-time code, pick a profile picture and pay to extend the subscription. init
 * copies the Store loaded from Storage into the views, and the payment, wallet and inventory
 * checkboxes write straight into that same in-memory Store. updateProfile runs verifyInputs first,
 * which snapshots the fields into string members. Only then does it run sendUpdateRequest, which
 * uploads those strings along with the Store flags, the picked image URI and any latitude and
 * longitude that getCurrentLocation has polled, and saves the Store locally once the server
 * reports success. The verification dialog uses Volley to send and check the code, and it saves
 * the Store on its own.
 */
package quabelia.city.driver.acts.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.payment.RazorPayActivity;
import quabelia.city.driver.acts.payment.UpiPaymentActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.retrofit.PostDataService;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.ConnectivityReceiver;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.FileUtils;
import quabelia.city.driver.utils.MyLocationService;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Permission;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.Validation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProfileActivity extends AppCompatActivity {

    private static String TAG = ProfileActivity.class.getSimpleName();
    /**
     * Holds the activity itself so that lambdas and the anonymous request and callback classes
     * below can pass a Context; inside those anonymous classes a bare this would point at the
     * inner object instead.
     */
    private Context context = this;

    private RelativeLayout layoutParent;
    private TextInputEditText fieldStoreName, fieldContactName, fieldAddress, fieldZipCode, fieldMobile, fieldEmail, fieldServiceArea, fieldServiceAreaDistance;
    /**
     * A snapshot that verifyInputs takes from the text inputs above. sendUpdateRequest and its
     * success callback read it, so the callback saves the values that were validated and uploaded
     * rather than the live text.
     */
    private String storeName, contactName, address, zipCode, mobile, email, serviceArea, serviceAreaDistance;
    private Button btnVerifyMobile, btnVerifyEmail;
    /**
     * The working copy of the stored profile, loaded in init. The checkbox listeners,
     * verifyMobileOrEmail and the update callback all change this one object. It is written back
     * through Storage.saveUserStore only after a successful verification or update, so toggles
     * that are never followed by a successful update stay in memory only.
     */
    private Store store;
    private CircleImageView imgProfile;
    /**
     * Set in onActivityResult when the user picks a picture; while it is non-null, each update
     * request attaches the file behind it as the image part.
     */
    private Uri imgUri;
    /**
     * Handed to storeImage after a successful update; storeImage does nothing when it is null.
     */
    private Bitmap bitmap;
    /**
     * Created in init, connected in onStart and onResume, and stopped in onStop;
     * getCurrentLocation reads its last best location.
     */
    private MyLocationService myLocationService;
    /**
     * Counts every call to getCurrentLocation, including the retries it schedules. It only grows,
     * so the calls from onCreate, from each onResume and from all retries share one limit of 1000.
     * At 100 ms per retry, that is about 100 seconds of polling in total.
     */
    private int getLocationAttempt = 0;
    /**
     * Empty until getCurrentLocation gets a usable position; sendUpdateRequest adds the lat and
     * lng parts only when both are non-empty.
     */
    private String lat = "", lng = "";

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with stopLocationUpdates in onStop, so the service is connected whenever the
        // screen is visible.
        myLocationService.connectAPI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myLocationService.connectAPI();
        // Reads the location half a second after reconnecting, posted to the main looper. This
        // also re-polls after the user returns from the location settings screen opened by
        // showEnableLocationAlert.
        new Handler(getMainLooper()).postDelayed(this::getCurrentLocation, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        myLocationService.stopLocationUpdates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // init must come first because it creates myLocationService, which getCurrentLocation
        // reads here and which onStart and onResume use after onCreate returns.
        init();
        getCurrentLocation();
    }

    private void init() {
        myLocationService = new MyLocationService(context);

        store = Storage.userStore(context);

        layoutParent = findViewById(R.id.layoutParent);
        imgProfile = findViewById(R.id.imgProfile);

        TextInputLayout tilStoreName = findViewById(R.id.tilStoreName);
        // Service-type accounts get a different hint for the store name; the field itself and its
        // upload part stay the same.
        if (Storage.isService(context)) {
            tilStoreName.setHint(getString(R.string.field_service_store_name));
        }
        fieldStoreName = findViewById(R.id.fieldStoreName);
        fieldContactName = findViewById(R.id.fieldContactName);
        fieldAddress = findViewById(R.id.fieldAddress);
        fieldZipCode = findViewById(R.id.fieldZipCode);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldEmail = findViewById(R.id.fieldEmail);
        fieldServiceArea = findViewById(R.id.fieldServiceArea);
        fieldServiceAreaDistance = findViewById(R.id.fieldServiceAreaDistance);

        CheckBox checkBoxPayment = findViewById(R.id.switchPayment);
        // Each flag is a string; only "1" checks its box, and any other value such as "0" leaves
        // it unchecked.
        boolean payment = store.getOnlinePayment().equals("1");
        checkBoxPayment.setChecked(payment);
        // Toggling rewrites the flag on the in-memory store as "1" or "0"; it reaches the server
        // only as the onlinepayment part of the next update request.
        checkBoxPayment.setOnCheckedChangeListener((buttonView, isChecked) -> store.setOnlinePayment(isChecked ? "1" : "0"));

        CheckBox checkBoxWallet = findViewById(R.id.switchWallet);
        boolean wallet = store.getWalletPayment().equals("1");
        checkBoxWallet.setChecked(wallet);
        // Same pattern; this flag goes out as the walletpayment part.
        checkBoxWallet.setOnCheckedChangeListener((buttonView, isChecked) -> store.setWalletPayment(isChecked ? "1" : "0"));

        CheckBox checkBoxInventory = findViewById(R.id.switchInventory);
        boolean inventory = store.getInventory().equals("1");
        checkBoxInventory.setChecked(inventory);
        // Same pattern; this flag goes out as the updateinventory part.
        checkBoxInventory.setOnCheckedChangeListener((buttonView, isChecked) -> store.setInventory(isChecked ? "1" : "0"));

        fieldStoreName.setText(store.getStoreName());
        fieldContactName.setText(store.getContactName());
        fieldAddress.setText(store.getAddress());
        fieldZipCode.setText(store.getZipCode());
        fieldMobile.setText(store.getMobile());
        fieldEmail.setText(store.getEmail());
        fieldServiceArea.setText(store.getServiceArea());
        fieldServiceAreaDistance.setText(store.getserviceAreaDistance());

        // A locally cached picture wins over the server copy; it is Base64 text that storeImage
        // saves under this same key.
        String encodedImage = new Prefs(context).getString("profile_image_data");
        String imgUrl = BaseURL.IMG_PROFILE_URL + store.getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);

        if (encodedImage != null && !encodedImage.isEmpty()) {
            // Decoded with Base64.DEFAULT, the same flags storeImage uses when encoding.
            byte[] imageBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imgProfile.setImageBitmap(bitmap);
        } else if (imgUrl.toLowerCase().contains("null") || imgUrl.isEmpty() || !URLUtil.isValidUrl(imgUrl)) {
            imgProfile.setImageResource(R.drawable.img_profile);
        } else {
            // Otherwise Glide loads the server image and shows a plain colour until it arrives.
            Glide.with(this).load(imgUrl).placeholder(R.color.colorImgPlaceholder).into(imgProfile);
        }

        TextView textStoreCode = findViewById(R.id.textStoreCode);
        textStoreCode.setText(Storage.userStore(context).getStoreCode());

        TextView textExpiryDate = findViewById(R.id.textExpiryDate);
        // getFormattedDateTime yields an array whose first element is shown as the date; a null
        // result hides the date and its whole row.
        String[] dateArr = TimeUtils.getFormattedDateTime(Storage.userStore(context).getExpiryDate());
        if (dateArr != null) {
            textExpiryDate.setText(dateArr[0]);
        } else {
            textExpiryDate.setVisibility(View.GONE);
            findViewById(R.id.layoutExpiryDate).setVisibility(View.GONE);
        }

        TextView textIndustry = findViewById(R.id.textIndustry);
        textIndustry.setText(store.getIndustryName());

        btnVerifyMobile = findViewById(R.id.btnVerifyMobile);
        btnVerifyEmail = findViewById(R.id.btnVerifyEmail);

        // A verified value shows an Edit button in the normal colour, and an unverified one shows
        // Verify and turns the number or address red. verifyMobileOrEmail applies the verified
        // look again after a successful check.
        if (store.isMobileVerified()) {
            btnVerifyMobile.setText(getString(R.string.edit));
            fieldMobile.setTextColor(getResources().getColor(R.color.colorForeground75));
        } else {
            btnVerifyMobile.setText(getString(R.string.verify));
            fieldMobile.setTextColor(getResources().getColor(R.color.colorRed));
        }

        if (store.isEmailVerified()) {
            btnVerifyEmail.setText(getString(R.string.edit));
            fieldEmail.setTextColor(getResources().getColor(R.color.colorForeground75));
        } else {
            btnVerifyEmail.setText(getString(R.string.verify));
            fieldEmail.setTextColor(getResources().getColor(R.color.colorRed));
        }

        // Both buttons open the same dialog; the type string "mobile" or "email" picks the input,
        // the endpoint and the response format.
        btnVerifyMobile.setOnClickListener(v -> showOtpDialog("mobile"));
        btnVerifyEmail.setOnClickListener(v -> showOtpDialog("email"));
    }

    /**
     * Opens the system chooser for any image type once both storage permissions are held; the
     * result arrives in onActivityResult under Const.RC_PICK_IMAGE. Its View parameter matches the
     * shape of an onClick handler.
     */
    public void pickImage(View view) {

        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Permission.hasPermissions(context, permissions)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select image"), Const.RC_PICK_IMAGE);
        } else {
            // Without permission it only asks. onRequestPermissionsResult just reports the
            // outcome, so the user has to tap again to pick a picture.
            ActivityCompat.requestPermissions(this, permissions, Const.RC_READ_N_WRITE_EXTERNAL_STORAGE);
        }

    }

    /**
     * Checks connectivity, then validation, then sends. sendUpdateRequest checks again through
     * ConnectivityReceiver and does nothing at all if that second check fails.
     */
    public void updateProfile(View view) {
        if (NetworkUtils.isConnected(context)) {
            if (verifyInputs()) {
                sendUpdateRequest();
            }
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    private boolean verifyInputs() {
        // Fills the string snapshot that sendUpdateRequest reads, so this must run before every
        // send.
        storeName = Objects.requireNonNull(fieldStoreName.getText()).toString();
        contactName = Objects.requireNonNull(fieldContactName.getText()).toString();
        address = Objects.requireNonNull(fieldAddress.getText()).toString();
        zipCode = Objects.requireNonNull(fieldZipCode.getText()).toString();
        mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
        email = Objects.requireNonNull(fieldEmail.getText()).toString();
        serviceArea = Objects.requireNonNull(fieldServiceArea.getText()).toString();
        serviceAreaDistance = Objects.requireNonNull(fieldServiceAreaDistance.getText()).toString();

        // One combined test decides pass or fail. The else-if chain below then marks only the
        // first failing field, in its own order, which puts zip code before service area distance.
        // For example, an empty store name together with a bad email shows only "Store name
        // required".
        if (storeName.isEmpty()
                || contactName.isEmpty()
                || address.isEmpty()
                || serviceAreaDistance.isEmpty()
                || zipCode.isEmpty()
                || !Validation.mobile(mobile)
                || !Validation.email(email)
                || serviceArea.length() <= 5) {
            if (storeName.isEmpty()) {
                fieldStoreName.requestFocus();
                fieldStoreName.setError("Store name required");
            } else if (contactName.isEmpty()) {
                fieldContactName.requestFocus();
                fieldContactName.setError("Contact name required");
            } else if (address.isEmpty()) {
                fieldAddress.requestFocus();
                fieldAddress.setError("Address is required");
            } else if (zipCode.isEmpty()) {
                fieldZipCode.requestFocus();
                fieldZipCode.setError("Zip Code is required");
            } else if (serviceAreaDistance.isEmpty()) {
                fieldServiceAreaDistance.requestFocus();
                fieldServiceAreaDistance.setError("Service Area Distance is required");
            } else if (!Validation.mobile(mobile)) {
                fieldMobile.requestFocus();
                fieldMobile.setError("Invalid mobile");
            } else if (!Validation.email(email)) {
                fieldEmail.requestFocus();
                fieldEmail.setError("Email is required");
            } else if (serviceArea.length() < 6) {
                fieldServiceArea.requestFocus();
                if (serviceArea.isEmpty()) {
                    fieldServiceArea.setError("Atleast one pincode required");
                } else {
                    fieldServiceArea.setError("Invalid pincode");
                }
            }
            return false;

        } else {
            // Before upload, spaces are stripped and one trailing comma is dropped. Example: "
            // 560001, 560002, " trims to "560001, 560002,", loses its spaces to become
            // "560001,560002,", and then loses the comma to end as "560001,560002".
            serviceArea = serviceArea.trim().replace(" ", "");

            if (serviceArea.substring(serviceArea.length() - 1).equals(",")) {
                serviceArea = serviceArea.substring(0, serviceArea.length() - 1);
            }
            return true;
        }
    }

    /**
     * Builds a two-stage dialog. The first tap sends a code to the entered mobile number or email;
     * on success, the same button is rebound so the next tap passes the typed code to
     * verifyMobileOrEmail. The dialog stays open until a verification succeeds or the user
     * dismisses it.
     */
    private void showOtpDialog(final String type) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_verify);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // These inputs belong to the dialog and shadow the activity fields of the same name. They
        // start with the stored values, so the user can enter a new number or address to verify.
        final TextInputEditText fieldMobile = dialog.findViewById(R.id.fieldMobile);
        final TextInputEditText fieldEmail = dialog.findViewById(R.id.fieldEmail);
        final TextInputLayout tilMobile = dialog.findViewById(R.id.tilMobile);
        final TextInputLayout tilEmail = dialog.findViewById(R.id.tilEmail);

        fieldMobile.setText(store.getMobile());
        fieldEmail.setText(store.getEmail());

        // Only the input for the chosen type is shown, though both are read on each tap.
        if (type.equals("email")) {
            tilMobile.setVisibility(View.GONE);
            tilEmail.setVisibility(View.VISIBLE);
        } else {
            tilMobile.setVisibility(View.VISIBLE);
            tilEmail.setVisibility(View.GONE);
        }

        // The code input and the sent notice stay hidden until a send succeeds.
        final TextInputEditText fieldOtp = dialog.findViewById(R.id.fieldOtp);
        final TextInputLayout tilOtp = dialog.findViewById(R.id.tilOtp);
        tilOtp.setVisibility(View.GONE);

        final TextView textOtpSent = dialog.findViewById(R.id.textOtpSent);
        textOtpSent.setVisibility(View.GONE);

        final TextView btnVerify = dialog.findViewById(R.id.btnVerify);
        btnVerify.setText(getString(R.string.send_otp));

        final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        btnVerify.setOnClickListener(view -> {

            final String mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
            final String email = Objects.requireNonNull(fieldEmail.getText()).toString();

            if (type.equals("email")) {

                if (Validation.email(email)) {

                    // An unchanged value that is already verified is refused without any request
                    // being made.
                    if (store.getEmail().equals(email) & store.isEmailVerified()) {
                        fieldEmail.requestFocus();
                        fieldEmail.setError("Already verified");
                        return;
                    }

                    // The button is hidden while the request is in flight, so it cannot be tapped
                    // twice; the success listener shows it again.
                    progressBar.setVisibility(View.VISIBLE);
                    btnVerify.setVisibility(View.GONE);

                    quabelia.city.driver.utils.System.closeKeyboard(context);

                    // Each send creates its own Volley queue.
                    RequestQueue queue = Volley.newRequestQueue(this);

                    String url = BaseURL.SEND_VERIFICATION_MAIL;

                    // Volley runs this on the main thread. The button comes back before parsing,
                    // so it is visible again even when the server reports an error.
                    Response.Listener<String> responseListener = response -> {

                        progressBar.setVisibility(View.GONE);
                        btnVerify.setVisibility(View.VISIBLE);

                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // The email endpoint answers with a boolean under "responce", plus an
                            // "error" string when that boolean is false.
                            boolean status = responseObject.getBoolean("responce");
                            if (!status) {
                                String error = responseObject.getString("error");
                                Alerts.toast(context, error);
                                return;
                            }
                            // The OTP is only mailed; the server checks the one typed
                            tilMobile.setVisibility(View.GONE);
                            tilEmail.setVisibility(View.GONE);
                            textOtpSent.setVisibility(View.VISIBLE);
                            tilOtp.setVisibility(View.VISIBLE);
                            btnVerify.setText(getString(R.string.btn_update));
                            // Rebinding replaces the send handler. The email captured when the
                            // code was sent, not any later edit, is what gets verified.
                            btnVerify.setOnClickListener(view1 -> {
                                final String otpValue = Objects.requireNonNull(fieldOtp.getText()).toString();
                                verifyMobileOrEmail(type, email, otpValue, dialog);
                            });
                        } catch (JSONException e) {
                            Log.e(TAG, "sendOTP: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    };

                    Response.ErrorListener errorListener = error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "sendOTP", context, true);
                    };

                    // Posted as form fields: the store id and the address to mail the code to.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {
                        @Override
                        protected Map<String, String> getParams() {
                            final HashMap<String, String> formData = new HashMap<>();
                            formData.put("user_id", store.getId());
                            formData.put("email", email);
                            Log.d(TAG, "getParams: sendOTP -> formData = " + formData);
                            return formData;
                        }
                    };

                    queue.add(stringRequest);

                } else {
                    fieldEmail.requestFocus();
                    fieldEmail.setError("Invalid email");
                }

            } else {

                if (Validation.mobile(mobile)) {

                    // The same refusal applies to an unchanged number that is already verified.
                    if (store.getMobile().equals(mobile) & store.isMobileVerified()) {
                        fieldMobile.requestFocus();
                        fieldMobile.setError("Already verified");
                        return;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    btnVerify.setVisibility(View.GONE);

                    quabelia.city.driver.utils.System.closeKeyboard(context);

                    RequestQueue queue = Volley.newRequestQueue(this);

                    // The server makes the OTP, texts it through its SMS gateway and passes on the gateway's answer
                    String url = BaseURL.SEND_VERIFICATION_SMS;

                    Log.d(TAG, "sendOTP: url = " + url);

                    Response.Listener<String> responseListener = response -> {

                        progressBar.setVisibility(View.GONE);
                        btnVerify.setVisibility(View.VISIBLE);

                        Log.d(TAG, "sendOTP: response = " + response);

                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // Unlike the email endpoint, the SMS endpoint replies with a string
                            // "status" that must equal "success", and "msg" carries the error.
                            final String status = jsonObject.getString("status");
                            if (!status.equals("success")) {
                                String error = jsonObject.getString("msg");
                                Alerts.toast(context, error);
                                return;
                            }
                            tilMobile.setVisibility(View.GONE);
                            tilEmail.setVisibility(View.GONE);
                            textOtpSent.setVisibility(View.VISIBLE);
                            tilOtp.setVisibility(View.VISIBLE);
                            btnVerify.setText(getString(R.string.btn_update));
                            btnVerify.setOnClickListener(view1 -> {
                                final String otpValue = Objects.requireNonNull(fieldOtp.getText()).toString();
                                // Rebound as in the email branch, passing the number captured when
                                // the code was sent.
                                verifyMobileOrEmail(type, mobile, otpValue, dialog);
                            });

                        } catch (JSONException e) {
                            Log.e(TAG, "sendOTP: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    };

                    Response.ErrorListener errorListener = error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "sendOTP", context, true);
                    };

                    // Form fields: the store id and the number to text.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {
                        @Override
                        protected Map<String, String> getParams() {
                            final HashMap<String, String> formData = new HashMap<>();
                            formData.put("user_id", store.getId());
                            formData.put("mobile", mobile);
                            Log.d(TAG, "getParams: sendOTP -> formData = " + formData);
                            return formData;
                        }
                    };

                    queue.add(stringRequest);

                } else {
                    fieldMobile.requestFocus();
                    fieldMobile.setError("Invalid mobile number");
                }
            }
        });
    }

    /**
     * Posts the store id, the value under user_email or user_phone with the other key left empty,
     * and the code. A true "status" marks that value verified on the store, the activity field and
     * its button, then saves the store and closes the dialog. A false one leaves the dialog open
     * for another try, and "message" is shown either way.
     */
    private void verifyMobileOrEmail(final String type, final String value, final String otp, final Dialog dialog) {

        // Uses the activity's full-screen overlay rather than the dialog's progress bar.
        showProgress(true);

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.VERIFY_MOBILE_OR_EMAIL, response -> {
            showProgress(false);
            Log.d(TAG, "verifyMobileOrEmail: response = " + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    if (type.equals("email")) {
                        store.setEmail(value);
                        store.setEmailVerified(true);
                        fieldEmail.setText(value);
                        btnVerifyEmail.setText(getString(R.string.edit));
                        fieldEmail.setTextColor(getResources().getColor(R.color.colorForeground75));
                    } else {
                        store.setMobile(value);
                        store.setMobileVerified(true);
                        fieldMobile.setText(value);
                        btnVerifyMobile.setText(getString(R.string.edit));
                        fieldMobile.setTextColor(getResources().getColor(R.color.colorForeground75));
                    }
                    // Saved at once, without waiting for a profile update, so a verified value is
                    // kept even if the user never taps update.
                    Storage.saveUserStore(context, store);
                    dialog.dismiss();
                }
                // getString throws when "message" is absent; that lands in the catch below, which
                // shows the exception text instead.
                String message = jsonObject.getString("message");
                Alerts.toast(context, message);
            } catch (JSONException e) {
                Log.e(TAG, "verifyMobileOrEmail: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }

        }, error -> {
            showProgress(false);
            Alerts.handleVolleyError(error, "verifyMobileOrEmail", context, true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> formData = new HashMap<>();
                formData.put("user_id", store.getId());
                if (type.equals("email")) {
                    formData.put("user_email", value);
                    formData.put("user_phone", "");
                } else {
                    formData.put("user_email", "");
                    formData.put("user_phone", value);
                }
                Log.d(TAG, "getParams: formData = " + formData);
                // The OTP is kept out of the log
                formData.put("otp", otp);
                return formData;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Builds a multipart request from the snapshot, the store's flags and settings, the location
     * and the picked image, and posts it with Retrofit. On a true "status", the snapshot is copied
     * into the store and saved; otherwise the server's "message" is shown. The overlay is hidden
     * on every callback path.
     */
    private void sendUpdateRequest() {

        if (ConnectivityReceiver.isConnected()) {
            showProgress(true);

            Log.d(TAG, "sendUpdateRequest: storeName = " + storeName);
            Log.d(TAG, "sendUpdateRequest: contactName = " + contactName);
            Log.d(TAG, "sendUpdateRequest: address = " + address);
            Log.d(TAG, "sendUpdateRequest: zipCode = " + zipCode);
            Log.d(TAG, "sendUpdateRequest: mobile = " + mobile);
            Log.d(TAG, "sendUpdateRequest: email = " + email);
            Log.d(TAG, "sendUpdateRequest: serviceArea = " + serviceArea);
            Log.d(TAG, "sendUpdateRequest: serviceAreaDistance = " + serviceAreaDistance);

            // Every text value becomes its own text/plain part.
            RequestBody storeId = RequestBody.create(MediaType.parse("text/plain"), store.getId());
            RequestBody storeNamePart = RequestBody.create(MediaType.parse("text/plain"), storeName);
            RequestBody contactNamePart = RequestBody.create(MediaType.parse("text/plain"), contactName);
            RequestBody addressPart = RequestBody.create(MediaType.parse("text/plain"), address);
            RequestBody zipCodePart = RequestBody.create(MediaType.parse("text/plain"), zipCode);
            RequestBody mobilePart = RequestBody.create(MediaType.parse("text/plain"), mobile);
            RequestBody emailPart = RequestBody.create(MediaType.parse("text/plain"), email);
            RequestBody serviceAreaPart = RequestBody.create(MediaType.parse("text/plain"), serviceArea);
            // The flags come from the store, so checkbox changes are sent here; store values that
            // are null go out as empty strings.
            RequestBody paymentPart = RequestBody.create(MediaType.parse("text/plain"), store.getOnlinePayment() != null ? store.getOnlinePayment() : "");
            RequestBody walletPart = RequestBody.create(MediaType.parse("text/plain"), store.getWalletPayment() != null ? store.getWalletPayment() : "");
            RequestBody inventoryPart = RequestBody.create(MediaType.parse("text/plain"), store.getInventory() != null ? store.getInventory() : "");
            RequestBody deliveryChargePart = RequestBody.create(MediaType.parse("text/plain"), store.getDeliveryCharge() != null ? store.getDeliveryCharge() : "");
            RequestBody minOrderAmountPart = RequestBody.create(MediaType.parse("text/plain"), store.getMinOrderAmount() != null ? store.getMinOrderAmount() : "");
            RequestBody openingTimePart = RequestBody.create(MediaType.parse("text/plain"), store.getOpeningTime() != null ? store.getOpeningTime() : "");
            RequestBody closingTimePart = RequestBody.create(MediaType.parse("text/plain"), store.getClosingTime() != null ? store.getClosingTime() : "");
            RequestBody timeSlotPart = RequestBody.create(MediaType.parse("text/plain"), store.getTimeSlot() != null ? store.getTimeSlot() : "");
            RequestBody latPart = RequestBody.create(MediaType.parse("text/plain"), lat);
            RequestBody lngPart = RequestBody.create(MediaType.parse("text/plain"), lng);
            RequestBody serviceAreaDistancePart = RequestBody.create(MediaType.parse("text/plain"), serviceAreaDistance);

            // Keys are the server's form field names: the store name goes out as user_fullname and
            // the contact name as user_name.
            Map<String, RequestBody> partMap = new HashMap<>();
            partMap.put("user_id", storeId);
            partMap.put("user_fullname", storeNamePart);
            partMap.put("user_name", contactNamePart);
            partMap.put("address", addressPart);
            partMap.put("pincode", zipCodePart);
            partMap.put("user_phone", mobilePart);
            partMap.put("user_email", emailPart);
            partMap.put("service_area", serviceAreaPart);
            partMap.put("onlinepayment", paymentPart);
            partMap.put("walletpayment", walletPart);
            partMap.put("updateinventory", inventoryPart);
            partMap.put("deliverycharge", deliveryChargePart);
            partMap.put("minorderamount", minOrderAmountPart);
            partMap.put("opening_time", openingTimePart);
            partMap.put("closing_time", closingTimePart);
            partMap.put("time_slot", timeSlotPart);
            partMap.put("service_area_distance", serviceAreaDistancePart);
            // Location is optional; when no position has arrived, the lat and lng parts are left
            // out rather than sent empty.
            if (!lat.isEmpty() && !lng.isEmpty()) {
                partMap.put("lat", latPart);
                partMap.put("lng", lngPart);
            }
            if (imgUri != null) {
                Log.d(TAG, "One image found");
                // FileUtils resolves the picked URI to a file path, and the part is labelled
                // image/png whatever the source format.
                File file = new File(FileUtils.getFilePathFromURI(context, imgUri, ".png"));
                RequestBody image = RequestBody.create(MediaType.parse("image/png"), file);
                // The part name also carries the file name of the upload
                partMap.put("image\"; filename=\"MyImage.png\"", image);
            } else {
                Log.e(TAG, "No image was selected");
            }

            Log.d(TAG, "sendUpdateRequest: params = " + partMap.toString());

            // Retrofit hands back ResponseBody as raw content, and the JSON is parsed by hand with
            // JSONObject below.
            Gson gson = new GsonBuilder().setLenient().create();

            // A new Retrofit instance is built for each update.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BaseURL.URL_BASE)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            PostDataService service = retrofit.create(PostDataService.class);

            Call<ResponseBody> call = service.updateProfile(partMap);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    showProgress(false);
                    // Retrofit leaves body() null for non-2xx responses, which ends in the
                    // "response.body is null" toast; the error body is not read.
                    if (response.body() != null) {
                        try {
                            // string() reads the whole body at once and can throw IOException,
                            // which is caught below.
                            String json = response.body().string();
                            Log.d(TAG, "onResponse: sendUpdateRequest -> json = " + json);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                boolean status = jsonObject.getBoolean("status");

                                if (status) {
                                    Alerts.toast(context, "Updated Successfully");
                                    // On success the cached picture is refreshed, the snapshot is
                                    // copied into the store and the store is saved last; the flags
                                    // are already on it from the checkboxes.
                                    storeImage(bitmap);
                                    store.setStoreName(storeName);
                                    store.setContactName(contactName);
                                    store.setAddress(address);
                                    store.setZipCode(zipCode);
                                    store.setMobile(mobile);
                                    store.setEmail(email);
                                    store.setServiceArea(serviceArea);
                                    store.setserviceAreaDistance(serviceAreaDistance);
                                    Storage.saveUserStore(context, store);
                                } else {
                                    String message = jsonObject.getString("message");
                                    Alerts.toast(context, message);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "sendUpdateRequest: " + e.getMessage());
                                Alerts.toast(context, "sendUpdateRequest: " + e.getMessage());
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "onResponse: sendUpdateRequest -> " + e.getMessage());
                            Alerts.toast(context, "onResponse: sendUpdateRequest -> " + e.getMessage());
                        }
                    } else {
                        Log.e(TAG, "onResponse: sendUpdateRequest -> response.body is null");
                        Alerts.toast(context, "response.body is null");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    showProgress(false);
                    Log.e(TAG, "onFailure: sendUpdateRequest -> " + t.getMessage());
                    Alerts.toast(context, "onFailure: sendUpdateRequest -> " + t.getMessage());
                }
            });
        }
    }

    /**
     * With a bitmap, compresses it as JPEG at quality 100 into memory and writes those bytes to a
     * new file in the external storage root. It then shows the bitmap in the profile view and
     * saves the Base64 text under "profile_image_data", the key init reads first. The view and the
     * cached text are updated even if writing the file failed, and a null input does nothing.
     */
    private void storeImage(Bitmap thumbnail) {
        if (thumbnail != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // The file is named from the current time in milliseconds, such as 1234567890123.jpg,
            // so each call makes a new file; createNewFile returns false if that name already
            // exists.
            File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
            try {
                boolean createNewFile = destination.createNewFile();
                if (createNewFile) {
                    FileOutputStream outputStream = new FileOutputStream(destination);
                    outputStream.write(bytes.toByteArray());
                    outputStream.close();

                } else {
                    Log.e(TAG, "storeImage: Failed to create file");
                    Alerts.toast(context, "Failed to create file");
                }
            } catch (IOException e) {
                Log.e(TAG, "storeImage: " + e.getMessage());
                Alerts.toast(context, "storeImage: " + e.getMessage());
            }

            imgProfile.setImageBitmap(thumbnail);

            String encodedImage = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);

            new Prefs(context).saveString("profile_image_data", encodedImage);
        }
    }

    /**
     * Showing also clears focus and closes the keyboard, while hiding only hides the overlay.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            layoutParent.clearFocus();
            quabelia.city.driver.utils.System.closeKeyboard(context);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the attempt and asks for location permission when neither fine nor coarse location is
     * held. It then reads the last best location if a provider is on. With no usable position, it
     * reposts itself every 100 ms until getLocationAttempt reaches 1000, then asks the user to
     * enter a pincode by hand.
     */
    private void getCurrentLocation() {
        getLocationAttempt++;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    // The permission request does not wait for an answer; the method goes straight
                    // on to read the location, and the polling below keeps trying while the answer
                    // is pending.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    }, 1001);
                }
            }

            if (isLocationEnabled()) {
                try {
                    Location location = myLocationService.getLastBestLocation();
                    // A null location, or a latitude of zero or below, counts as no position; a
                    // reading at latitude -33.9 is treated the same as none and polled again.
                    if (location == null || location.getLatitude() <= 0 || location.getLatitude() <= 0) {
                        Log.e(TAG, "getCurrentLocation: no last best location");
                        // Poll again until a location arrives or the attempts run out
                        if (getLocationAttempt < 1000) {
                            new Handler().postDelayed(this::getCurrentLocation, 100);
                        } else {
                            Log.e(TAG, "getCurrentLocation: Failed to get location");
                            Alerts.toastLong(context, "Failed to get your location, please enter your PIN Code manually.");
                        }
                    } else {
                        // Kept as strings, ready for sendUpdateRequest to wrap as text parts.
                        lat = String.valueOf(location.getLatitude());
                        Log.d(TAG, "getCurrentLocation: lat: " + lat);
                        lng = String.valueOf(location.getLongitude());
                        Log.d(TAG, "getCurrentLocation: lng: " + lng);
                    }
                } catch (Exception e) {
                    // Errors while reading go to a toast; errors outside this block reach the
                    // outer catch, which shows them in a dialog.
                    Log.e(TAG, "getCurrentLocation: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }

            } else {
                showEnableLocationAlert();
            }
        } catch (Exception e) {
            Log.e(TAG, "getCurrentLocation: " + e.getMessage());
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.cancel())
                    .show();
        }
    }

    /**
     * Yes opens the system location settings, and when the user comes back, onResume schedules
     * another read; No just closes the alert.
     */
    private void showEnableLocationAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Please activate location")
                .setMessage("Click ok to goto settings else exit.")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * Treats location as on when either the GPS or the network provider is enabled. A missing
     * LocationManager gives false, and a provider check that throws is shown as a toast and counts
     * as off.
     */
    public boolean isLocationEnabled() {
        boolean isGPSEnabled = false, isNetworkEnabled = false;

        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {

            try {
                isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return isGPSEnabled || isNetworkEnabled;
    }

    /**
     * Starts a subscription payment for the amount in the app settings. With a UPI id configured,
     * a dialog offers two UpiPaymentActivity launches, each naming a target app by package in
     * app_type, plus RazorPayActivity for other methods. Without a UPI id, RazorPayActivity opens
     * directly. Every launch passes type "sub", the amount and a description built from the stored
     * store name.
     */
    public void extendValidity(View view) {

        String subAmount = Storage.appSetting(context).getSubAmount();

        String upiId = Storage.appSetting(context).getUpiId();

        if (upiId != null && !upiId.isEmpty()) {
            final Dialog paymentDialog = new Dialog(context);
            paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            paymentDialog.setContentView(R.layout.dialog_payment_options);
            Objects.requireNonNull(paymentDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paymentDialog.show();

            paymentDialog.findViewById(R.id.btnPaytm).setOnClickListener(v1 -> {
                startActivity(
                        new Intent(context, UpiPaymentActivity.class)
                                .putExtra("app_type", "net.one97.paytm")
                                .putExtra("type", "sub")
                                .putExtra("amount", subAmount)
                                .putExtra("description", "Subscription Extend Charge for " + Storage.userStore(context).getStoreName())
                );
                Transitions.startActivity(context);
                paymentDialog.dismiss();
            });

            paymentDialog.findViewById(R.id.btnGPay).setOnClickListener(v1 -> {
                startActivity(
                        new Intent(context, UpiPaymentActivity.class)
                                .putExtra("app_type", "com.google.android.apps.nbu.paisa.user")
                                .putExtra("type", "sub")
                                .putExtra("amount", subAmount)
                                .putExtra("description", "Subscription Extend Charge for " + Storage.userStore(context).getStoreName())
                );
                Transitions.startActivity(context);
                paymentDialog.dismiss();
            });

            paymentDialog.findViewById(R.id.btnOthers).setOnClickListener(v1 -> {
                startActivity(
                        new Intent(context, RazorPayActivity.class)
                                .putExtra("type", "sub")
                                .putExtra("amount", subAmount)
                                .putExtra("description", "Subscription Extend Charge for " + Storage.userStore(context).getStoreName())
                );
                Transitions.startActivity(context);
                paymentDialog.dismiss();
            });
        } else {
            startActivity(
                    new Intent(context, RazorPayActivity.class)
                            .putExtra("type", "sub")
                            .putExtra("amount", subAmount)
                            .putExtra("description", "Subscription Extend Charge for " + Storage.userStore(context).getStoreName())
            );
            Transitions.startActivity(context);
        }

    }

    /**
     * The picked image is only kept and previewed here; it reaches the server through imgUri on
     * the next successful updateProfile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Const.RC_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imgUri = data.getData();
            final String filePath = FileUtils.getFilePathFromURI(context, imgUri, ".png");
            File imageFile = new File(filePath);
            imgProfile.setImageURI(imgUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, and success just reports it; the chooser does
        // not open until pickImage is called again.
        if (requestCode == Const.RC_READ_N_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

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
        // The toolbar's home button behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Handled entirely by Transitions.finishActivity; super.onBackPressed is not called, so
        // the default back handling does not run.
        Transitions.finishActivity(context);
    }
}
