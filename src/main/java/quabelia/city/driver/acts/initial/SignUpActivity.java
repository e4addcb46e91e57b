/*
 * Registers a new driver or provider account and then signs it in. onCreate starts a background
 * task whose doSecondTask callback binds the form, loads the industry spinner, fetches the push
 * token and fills address and zip code from the device's last location. On submit, verifyInputs
 * copies every field into member strings, posts a visitor record and validates. Only when that
 * passes does sendSignUpRequest post the registration. Its success starts sendSignInRequest, which
 * stores the session and store profile and opens KYC, vehicle info or the dashboard. fcmToken,
 * latitude, longitude, industryId and serviceType arrive through callbacks, so submitting before
 * they are filled fails validation.
 */
package quabelia.city.driver.acts.initial;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.CommonActivity;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.acts.user.DriverKycActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.models.Industry;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.MyLocationService;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.SessionManagement;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.System;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.Validation;
import quabelia.city.driver.utils.helper.MyAsyncTask;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own GoogleApiClient callback listener because getPhone and getEmail cast
 * context to those interfaces. The three callback methods below are empty, so connection events
 * are ignored.
 */
public class SignUpActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MyAsyncTask.SecondTask {

    /**
     * Always the activity itself. It is used wherever a Context is needed, including the casts to
     * the callback interfaces in the hint pickers.
     */
    private Context context = this;
    private String TAG = SignUpActivity.class.getSimpleName();

    private MyLocationService myLocationService;
    /**
     * Counts calls to getCurrentLocation, including its own delayed retries. Polling stops once
     * this reaches 1000, which at one retry per 100 ms is roughly 100 seconds.
     */
    private long getLocationAttempt = 0;

    /**
     * Set by the token callback started in doSecondTask and left empty if that fetch fails. While
     * it is empty, verifyInputs rejects sign-up and sendSignInRequest falls into its error dialog.
     */
    private String fcmToken = "";

    /**
     * Set from a location fix in getCurrentLocation. An empty string means no fix yet, and
     * verifyInputs blocks registration while either coordinate is empty.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * industryId and serviceType follow the spinner selection. referralCode starts from Prefs in
     * doSecondTask and is later replaced by the field's text in verifyInputs.
     */
    private String industryId = "",serviceType = "", referralCode = "";
    private TextInputEditText fieldStoreName, fieldContactName, fieldAddress, fieldZipCode;
    private TextInputEditText fieldMobile, fieldEmail, fieldPass, fieldReferralCode;
    private CheckBox checkboxTerms;
    private CoordinatorLayout layoutParent;
    /**
     * Snapshot of the form taken by verifyInputs and reused by saveVisitor and sendSignUpRequest,
     * so those requests send what the fields held at submit time. otp holds the last code
     * generated by sendOTP, which its dialog compares against.
     */
    private String otp, storeName, contactName, address, zipCode, mobile, email, pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden before the layout is set. Views are not looked up here; that
        // happens later in init, once doSecondTask is called back.
        System.hideStatusBar(context);
        setContentView(R.layout.activity_sign_up);

        // Continues in doSecondTask()
        new MyAsyncTask(context, this).execute();

        // Created in onCreate, which runs before onStart, so the null checks in onStart and
        // onResume pass from the first start on.
        myLocationService = new MyLocationService(context);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // connectAPI is called from both onStart and onResume, so it runs twice when the activity
        // first appears. Updates are stopped in onStop.
        if (myLocationService != null) {
            myLocationService.connectAPI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (myLocationService != null) {
            myLocationService.connectAPI();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (myLocationService != null) {
            myLocationService.stopLocationUpdates();
        }
    }

    /**
     * Must run after setContentView and before getCurrentLocation, which writes into fieldZipCode
     * and fieldAddress, and before any submit reads the fields.
     */
    private void init() {
        layoutParent = findViewById(R.id.layoutParent);

        fieldStoreName = findViewById(R.id.fieldStoreName);
        fieldContactName = findViewById(R.id.fieldContactName);
        fieldAddress = findViewById(R.id.fieldAddress);
        fieldZipCode = findViewById(R.id.fieldZipCode);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldEmail = findViewById(R.id.fieldEmail);
        fieldPass = findViewById(R.id.fieldPass);
        fieldReferralCode = findViewById(R.id.fieldReferralCode);

        checkboxTerms = findViewById(R.id.checkboxTerms);

        // Get Industry List
        if (NetworkUtils.isConnected(context)) {
            // The spinner is filled only by this call. Without it industryId stays empty, and
            // verifyInputs answers every submit with "Please select an industry".
            getIndustries();
        } else {
            // No retry is scheduled when offline. The industry list loads only if init runs again.
            Alerts.dialogNoInternet(context);
        }

        fieldEmail.setOnFocusChangeListener((view, hasFocused) -> {
            if (hasFocused) {
                fieldEmail.length();
            }
        });

    }

    /**
     * Fetches the industry list and binds it to the spinner. A "Select" placeholder sits at
     * position 0, and a selection listener keeps industryId and serviceType in step with the
     * chosen item.
     */
    private void getIndustries() {
        showProgressIndustry(true);

        RequestQueue queue = Volley.newRequestQueue(this);
        // The language code comes from the shared "Language" preference and is appended as the
        // lancode query parameter.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, BaseURL.URL_GET_INDUSTRIES + "?lancode=" + SharedPref.getString(context, "Language"),
                response -> {
                    // The progress bar is hidden before parsing, so it disappears even when the
                    // JSON below is malformed.
                    showProgressIndustry(false);
                    Log.d(TAG, "getIndustries: response = " + response);

                    try {
                        JSONObject respObj = new JSONObject(response);

                        // The success flag is read under the key "responce". When it is false,
                        // nothing is shown and the spinner stays empty.
                        boolean success = respObj.getBoolean("responce");

                        if (success) {
                            JSONArray dataArr = respObj.getJSONArray("data");

                            ArrayList<Industry> industries = new ArrayList<>();

                            if (dataArr.length() > 0) {
                                // Starting at -1 adds the placeholder first. For example, 3 server
                                // items give 4 spinner entries, where positions 1 to 3 map to
                                // dataArr indexes 0 to 2.
                                for (int i = -1; i < dataArr.length(); i++) {
                                    Industry industry = new Industry();

                                    if (i == -1) {
                                        industry.setId("");
                                        industry.setName("Select");
                                    } else {
                                        JSONObject industryObj = dataArr.getJSONObject(i);

                                        industry.setId(industryObj.getString("industry_id"));
                                        industry.setName(industryObj.getString("industry_name"));
                                        industry.setServiceType(industryObj.getString("service_type"));
                                        // Overwritten on every pass, so after the loop industryId
                                        // holds the last item's id until a spinner selection
                                        // callback replaces it.
                                        industryId = industry.getId();
                                        Log.d("industryId :", industryId);
                                    }

                                    industries.add(industry);
                                }

                                // The adapter wraps the full list, placeholder included, so
                                // spinner positions match list indexes.
                                ArrayAdapter<Industry> industryAdapter = new ArrayAdapter<>(
                                        context, android.R.layout.simple_spinner_item, industries);

                                industryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                Spinner spinnerIndustry = findViewById(R.id.spinnerIndustry);
                                spinnerIndustry.setAdapter(industryAdapter);

                                spinnerIndustry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Picking the placeholder sets industryId to "", which
                                        // verifyInputs rejects. serviceType then takes whatever
                                        // the placeholder holds, since setServiceType is never
                                        // called on it.
                                        Industry industry = (Industry) parent.getSelectedItem();
                                        industryId = industry.getId();
                                        serviceType = industry.getServiceType();
                                        Log.d(TAG, "onItemSelected: industryId = " + industryId);
                                        Log.d(TAG, "onItemSelected: serviceType = " + serviceType);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            } else {
                                // An empty data array leaves the spinner without an adapter, so
                                // industryId keeps its previous value.
                                Log.e(TAG, "getIndustries: Data array is empty");
                                Alerts.toast(context, "No Categories Found");
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key or malformed body ends up here. The exception message is
                        // both logged and shown to the user.
                        Log.e(TAG, "getIndustries: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                },
                error -> Alerts.handleVolleyError(error, "getIndustries", context));

        // Volley.newRequestQueue builds a fresh queue on every call. The visitor, sign-up and
        // login requests instead go through AppController's shared queue.
        queue.add(stringRequest);
    }

    /**
     * The progress bar is looked up on each call and toggled between VISIBLE and GONE, so GONE
     * also frees its layout space.
     */
    private void showProgressIndustry(boolean show) {
        ProgressBar progressBarIndustry = findViewById(R.id.progressBarIndustry);

        if (show) {
            progressBarIndustry.setVisibility(View.VISIBLE);
        } else {
            progressBarIndustry.setVisibility(View.GONE);
        }
    }

    /**
     * Public with a View parameter so it can serve as a click handler. It validates first and
     * checks connectivity only after the inputs pass.
     */
    public void onSignUpClick(View view) {
        if (verifyInputs()) {
            if (NetworkUtils.isConnected(context)) {
                // sendSignUpRequest checks connectivity again itself, because it can also be
                // reached from the OTP dialog.
                sendSignUpRequest();
            } else {
                Alerts.dialogNoInternet(context);
            }
        }
    }

    /**
     * Returns true only when every rule passes. The fields are copied into members first, so the
     * later requests send exactly what was checked here.
     */
    private boolean verifyInputs() {

        // requireNonNull throws NullPointerException if a field ever returns null text, instead of
        // comparing against an empty string.
        storeName = Objects.requireNonNull(fieldStoreName.getText()).toString();
        contactName = Objects.requireNonNull(fieldContactName.getText()).toString();
        address = Objects.requireNonNull(fieldAddress.getText()).toString();
        zipCode = Objects.requireNonNull(fieldZipCode.getText()).toString();
        mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
        email = Objects.requireNonNull(fieldEmail.getText()).toString();
        pass = Objects.requireNonNull(fieldPass.getText()).toString();
        referralCode = Objects.requireNonNull(fieldReferralCode.getText()).toString();

        // A missing push token is checked before anything else. In that case the method returns
        // before saveVisitor, so no visitor record is posted.
        if (fcmToken.isEmpty()) {
            Alerts.toast(context, "Failed to get notification token");
            return false;
        }

        // Save visitor data to server
        saveVisitor();

        // saveVisitor has already been sent by this point with whatever the fields held, even if
        // this check fails. The chain below reports only the first failure in field order. For
        // example, an empty contact name plus a bad email shows only the contact-name error.
        if (storeName.isEmpty() || contactName.isEmpty() || address.isEmpty() || zipCode.isEmpty()
                || !Validation.mobile(mobile) || !Validation.email(email)
                || !Validation.password(pass) || industryId.isEmpty() || latitude.isEmpty()
                || longitude.isEmpty() || !checkboxTerms.isChecked()) {

                if (storeName.isEmpty()) {
                    fieldStoreName.requestFocus();
                    fieldStoreName.setError("Provider/Shop name required");
                } else if (contactName.isEmpty()) {
                    fieldContactName.requestFocus();
                    fieldContactName.setError("Contact name required");
                } else if (address.isEmpty()) {
                    fieldAddress.requestFocus();
                    fieldAddress.setError("Address is required");
                } else if (zipCode.isEmpty()) {
                    fieldZipCode.requestFocus();
                    fieldZipCode.setError("Zip Code is required");
                } else if (!Validation.mobile(mobile)) {
                    fieldMobile.requestFocus();
                    fieldMobile.setError("Invalid mobile");
                } else if (!Validation.email(email)) {
                    fieldEmail.requestFocus();
                    fieldEmail.setError("Email is required");
                } else if (!Validation.password(pass)) {
                    fieldPass.requestFocus();
                    fieldPass.setError("Password is required");
                } else if (industryId.isEmpty()) {
                    // No field error is set for the industry, since the spinner is not a text
                    // field; a toast is shown instead.
                    Alerts.toast(context, "Please select an industry");
                } else if (latitude.isEmpty()) {
                    // Latitude and longitude get the same message, because both are filled
                    // together by one location fix.
                    Alerts.toastLong(context, "Failed to get your location. Please turn on location & try again.");
                } else if (longitude.isEmpty()) {
                    Alerts.toastLong(context, "Failed to get your location. Please turn on location & try again.");
                } else if (!checkboxTerms.isChecked()) {
                Alerts.toast(context, "Please accept our Terms & Conditions");
            }

            // Returned after exactly one problem has been reported, so each click surfaces one
            // issue at a time.
            return false;
        }

        return true;
    }

    /*
     * Save visitor data to server
     * */
    @SuppressLint("LongLogTag")
    private void saveVisitor() {
        // Called on every submit that passes the token check, so the topic subscription is
        // repeated each time. Only success is logged; a failed subscription goes unreported.
        FirebaseMessaging.getInstance().subscribeToTopic(Const.TOPIC_UNREGISTERED_USERS)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "onCreate: Subscribed to " + Const.TOPIC_UNREGISTERED_USERS));

        Map<String, String> formData = new HashMap<>();

        // androidId is called twice, once to test and once to store. A null id is sent as an empty
        // string so the key is always present.
        if (System.androidId(context) != null) {
            formData.put("varified_token", System.androidId(context));
        } else {
            formData.put("varified_token", "");
        }

        formData.put("user_name", contactName);
        formData.put("user_email", email);
        formData.put("user_phone", mobile);

        // The visitor record always carries an empty password and empty payment and inventory
        // flags, unlike the sign-up form.
        formData.put("user_password", "");
        formData.put("user_fullname", storeName);
        formData.put("user_gcm_code", fcmToken);
        formData.put("pincode", zipCode);
        formData.put("locationx", latitude);
        formData.put("locationy", longitude);
        formData.put("address", address);
        formData.put("onlinepayment", "");
        formData.put("walletpayment", "");
        formData.put("updateinventory", "");
        formData.put("referrer_code", referralCode);
        formData.put("industry_id", industryId);

        // Password is kept out of the log
        Map<String, String> loggedData = new HashMap<>(formData);
        loggedData.remove("user_password");
        Log.d(TAG, "saveVisitor: formData = " + loggedData);

        // The response is only logged, so the user never sees the outcome of this call. Errors go
        // to handleVolleyError with false as the last argument, whereas the sign-up call passes
        // true.
        RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.SAVE_VISITOR, formData,
                response -> Log.d(TAG, "onResponse: saveVisitor -> response = " + response.toString()),
                error -> Alerts.handleVolleyError(error, "saveVisitor", context, false));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "saveVisitor");
    }

    /**
     * Generates a code, sends it by SMS through a URL template from the app settings, and opens a
     * verification dialog. A matching entry then continues into sendSignUpRequest.
     */
    private void sendOTP() {
        showProgress(true);

        otp = Validation.generateOTP();

        RequestQueue queue = Volley.newRequestQueue(this);
        String smsApi = Storage.appSetting(context).getSmsApi();
        Log.d(TAG, "sendOTP: smsApi = " + smsApi);
        // The #MOBILE# placeholder is replaced with the member mobile, which verifyInputs must
        // have set first, and #MESSAGE# with text containing the code.
        smsApi = smsApi.replace("#MOBILE#", mobile).replace("#MESSAGE#", "Your OTP for verification in 'City Ride Driver' is " + otp);
        Log.d(TAG, "sendOTP: smsApi = " + smsApi);

        // A GET to the filled template URL. Its response is expected to be JSON carrying a status
        // field.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, smsApi,
                response -> {
                    showProgress(false);
                    Log.d(TAG, "sendOTP: response = " + response);

                    try {
                        JSONObject respObj = new JSONObject(response);

                        String status = respObj.getString("status");

                        // Any status other than "success" shows the server's msg field instead of
                        // the dialog.
                        if (status.equals("success")) {

                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Not cancelable, so Back does not close it; btnClose or a correct
                            // code are the only ways to dismiss it.
                            dialog.setCancelable(false);
                            dialog.setContentView(R.layout.dialog_otp);
                            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            dialog.show();

                            dialog.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());

                            TextInputEditText fieldOtp = dialog.findViewById(R.id.fieldOtp);
                            TextView btnVerify = dialog.findViewById(R.id.btnVerify);
                            btnVerify.setOnClickListener(v -> {
                                String enteredOtp = Objects.requireNonNull(fieldOtp.getText()).toString();

                                // Compared with the member otp, so calling sendOTP again
                                // invalidates any earlier code.
                                if (enteredOtp.equals(otp)) {
                                    Alerts.toast(context, "OTP Verified");
                                    // The sign-up request is sent before the dialog is dismissed.
                                    // It reuses the member snapshot from verifyInputs.
                                    sendSignUpRequest();
                                    dialog.dismiss();
                                } else {
                                    fieldOtp.requestFocus();
                                    fieldOtp.setError("Wrong OTP");
                                }
                            });

                        } else {
                            Alerts.toast(context, respObj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "sendOTP: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                },
                error -> {
                    // The overlay is hidden on network errors too. Without this it would keep
                    // blocking the screen.
                    showProgress(false);
                    Alerts.handleVolleyError(error, "sendOTP", context, true);
                });

        queue.add(stringRequest);
    }

    /**
     * Posts the registration from the member snapshot, so verifyInputs must have run first. If the
     * response status is true, it chains straight into sendSignInRequest.
     */
    private void sendSignUpRequest() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);

            Map<String, String> formData = new HashMap<>();
            formData.put("user_name", contactName);
            formData.put("user_email", email);
            formData.put("user_phone", mobile);
            formData.put("user_password", pass);
            formData.put("user_fullname", storeName);
            // The push token is left empty here; it is sent later as fcm_token with the login
            // request.
            formData.put("user_gcm_code", "");
            formData.put("pincode", zipCode);
            formData.put("locationx", latitude);
            formData.put("locationy", longitude);
            formData.put("address", address);
            // Payment and inventory flags are "1" here, while the visitor record sends them empty.
            formData.put("onlinepayment", "1");
            formData.put("walletpayment", "1");
            formData.put("updateinventory", "1");
            formData.put("referrer_code", referralCode);
            formData.put("industry_id", industryId);
            formData.put("service_type", serviceType);
            // Email and mobile always start as unverified ("0"); the login response later reports
            // their real state.
            formData.put("is_email_varified", "0");
            formData.put("is_mobile_varified", "0");
            formData.put("service_area", "");

            if (System.androidId(context) != null) {
                formData.put("device_id", System.androidId(context));
            } else {
                formData.put("device_id", "");
            }

            // Password is kept out of the log
            Map<String, String> loggedData = new HashMap<>(formData);
            loggedData.remove("user_password");
            Log.d(TAG, "sendSignUpRequest: formData = " + loggedData);

            RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.SIGN_UP, formData,
                    response -> {
                        // The overlay is hidden on every response. sendSignInRequest shows it
                        // again while logging in.
                        showProgress(false);

                        Log.d(TAG, "onResponse: sendSignUpRequest -> response = " + response.toString());

                        try {
                            // Expects a boolean "status" and a "message". A missing key raises
                            // JSONException, which is shown as a toast.
                            boolean success = response.getBoolean("status");
                            String message = response.getString("message");

                            if (success) {
                                Alerts.toast(context, "Registered Successfully");
                                // The user is logged in with the same mobile and password, with no
                                // separate sign-in step.
                                sendSignInRequest();
                            } else {
                                Alerts.toast(context, message);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onResponse: sendSignUpRequest -> " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    },
                    error -> {
                        showProgress(false);
                        Alerts.handleVolleyError(error, "sendSignUpRequest", context, true);
                    });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, "sendSignUpRequest");
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Reads mobile and password again from the fields into locals that shadow the members. Any
     * edit made since submitting is therefore what gets logged in.
     */
    private void sendSignInRequest() {
        String mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
        String pass = Objects.requireNonNull(fieldPass.getText()).toString();

        // All three conditions are needed. The else branch reports the first one that fails,
        // checking mobile, then password, then the token.
        if (!fcmToken.isEmpty() && Validation.mobile(mobile) && Validation.password(pass)) {
            if (NetworkUtils.isConnected(context)) {
                showProgress(true);

                Map<String, String> formData = new HashMap<>();
                formData.put("login_id", mobile);
                formData.put("password", pass);
                // The push token travels with the login, not with the sign-up form.
                formData.put("fcm_token", fcmToken);

                // Password is kept out of the log
                Map<String, String> loggedData = new HashMap<>(formData);
                loggedData.remove("password");
                Log.d(TAG, "onSignInClick: formData = " + loggedData);

                // The login response uses the "responce" flag key and wraps the user under "data".
                RequestJson jsonObjReq = new RequestJson(Request.Method.POST, BaseURL.LOGIN_URL, formData, response -> {
                    Log.d(TAG, "onResponse: proceedToLogin -> response = " + response.toString());

                    try {
                        if (response.getBoolean("responce")) {
                            JSONObject dataObj = response.getJSONObject("data");

                            String user_id = dataObj.getString("user_id");

                            // The user id is stored under "id" in the "logindata" preferences,
                            // separately from the SessionManagement session.
                            SharedPreferences myPref = getSharedPreferences("logindata", Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = myPref.edit();

                            editor.putString("id", user_id);
                            editor.apply();

                            String user_fullname = dataObj.getString("user_fullname");
                            String user_email = dataObj.getString("user_email");
                            String user_phone = dataObj.getString("user_phone");
                            String user_image = dataObj.getString("user_image");

                            SessionManagement sessionManagement = new SessionManagement(this);
                            // The session gets the user fields from the response, four empty
                            // strings, and the password entered in the form.
                            sessionManagement.createLoginSession(user_id, user_email, user_fullname, user_phone, user_image, "", "", "", "", pass);

                            Gson gson = new Gson();
                            // Gson fills Store from the whole data object; the flags below are
                            // then derived from it.
                            Store store = gson.fromJson(dataObj.toString(), Store.class);

                            // Delivery charge is switched on only when the charge is positive. For
                            // example, "25" sets it on, while "0" or an empty string leaves the
                            // Store default.
                            if (store.getDeliveryCharge() != null && !store.getDeliveryCharge().isEmpty() && Double.parseDouble(store.getDeliveryCharge()) > 0) {
                                store.setDeliveryChargeOn(true);
                            }

                            // UPI payment is on exactly when a non-empty UPI id is present.
                            if (store.getUpiId() != null && !store.getUpiId().isEmpty()) {
                                store.setUpiPayment(true);
                            } else {
                                store.setUpiPayment(false);
                            }

                            // Delivery scheduling is always switched on for a newly logged-in
                            // store.
                            store.setDeliveryScheduleOn(true);

                            store.setUserStatus(dataObj.getString("user_status"));
                            // These server flags are strings, and only the exact value "1" counts
                            // as true.
                            store.setOnline(dataObj.getString("isonline").equals("1"));
                            store.setEmailVerified(dataObj.getString("is_email_varified").equals("1"));
                            store.setMobileVerified(dataObj.getString("is_mobile_varified").equals("1"));

                            // This key is optional; when it is absent, vehicleAdded keeps Store's
                            // default.
                            if (dataObj.has("vechileinfosubmitted")) {
                                store.setVehicleAdded(dataObj.getString("vechileinfosubmitted").equals("1"));
                            }


                            // The store is saved before routing, so the next screen can read it.
                            Storage.saveUserStore(context, store);


                            // Unsubscribe from unregistered_users
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(Const.TOPIC_UNREGISTERED_USERS)
                                    .addOnSuccessListener(aVoid -> Log.d(TAG, "onCreate: Unsubscribed from " + Const.TOPIC_UNREGISTERED_USERS));

                            // For service type 3:
                            // Open VehicleInfoActivity if vehicle info not added yet
                            // Open DriverKycActivity if vehicle info added and KYC status is "0"

                            if (store.getServiceType().equals(Const.SERVICE_TYPE_DRIVER)) {
                                // A driver is sent to the vehicle step first, and to KYC only
                                // after a vehicle exists. The store id is passed as key_id.
                                if (store.isVehicleAdded()) {
                                    if (store.getKycStatus().equals(Const.NOT_VERIFIED)) {
                                        startActivity(new Intent(context, DriverKycActivity.class).putExtra("key_id", store.getId()));
                                    } else {
                                        startActivity(new Intent(context, DashboardActivity.class));
                                    }
                                } else {
                                    startActivity(new Intent(context, VehicleInfoActivity.class).putExtra("key_id", store.getId()));
                                }
                            } else {
                                // Other service types go straight to the dashboard, regardless of
                                // KYC or vehicle state.
                                startActivity(new Intent(context, DashboardActivity.class));
                            }

                            // Called on every success path, after the next screen has been
                            // started.
                            Transitions.finishActivity(context);
                        } else {
                            // On a false flag, the server's "error" text is shown and the overlay
                            // is hidden so the form can be used again.
                            String error = response.getString("error");
                            Toast.makeText(SignUpActivity.this, "" + error, Toast.LENGTH_SHORT).show();
                            showProgress(false);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "onResponse: proceedToLogin -> " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                        showProgress(false);
                    }
                }, error -> {
                    // For errors, only timeouts and lost connections get a message; any other
                    // Volley error is just logged.
                    showProgress(false);

                    VolleyLog.d(TAG, "Error: " + error.getMessage());

                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                    }
                });

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsonObjReq, "sendLoginRequest");
            } else {
                Alerts.dialogNoInternet(context);
            }
        } else {
            // Only a missing token can reach the last branch, since mobile and password are
            // checked first.
            if (!Validation.mobile(mobile)) {
                fieldMobile.requestFocus();
                fieldMobile.setError("Invalid mobile");
            } else if (!Validation.password(pass)) {
                fieldPass.requestFocus();
                fieldPass.setError("Invalid password");
            } else {
                Log.e(TAG, "onSignInClick: Failed to get fcmToken");
                // REFRESH opens SignInActivity and EXIT only finishes this screen. Both options
                // leave the sign-up form.
                new AlertDialog.Builder(context)
                        .setMessage("An internal error occurred, please refresh the page.")
                        .setPositiveButton("REFRESH", (dialog, which) -> {
                            startActivity(new Intent(context, SignInActivity.class));
                            Transitions.finishActivity(context);
                        })
                        .setNegativeButton("EXIT", (dialog, which) -> Transitions.finishActivity(context))
                        .show();
            }
        }
    }

    /**
     * Before showing the overlay, focus is cleared and the keyboard is closed so it does not cover
     * the overlay.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);

        if (show) {
            layoutParent.clearFocus();
            System.closeKeyboard(context);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Called once from doSecondTask and then retried by itself every 100 ms until it gets a fix or
     * reaches 1000 attempts.
     */
    private void getCurrentLocation() {
        // Increase number of attempts to get location
        getLocationAttempt = getLocationAttempt + 1;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // The permission request is not awaited. The retry loop keeps polling, so
                        // a grant made mid-loop is picked up on a later attempt.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
                    }
                }
            }

            // When location is turned off, only the settings alert is shown and no retry is
            // scheduled. Latitude and longitude then stay empty unless this method runs again.
            if (isLocationEnabled()) {
                try {
                    // Last known location
                    Location location = myLocationService.getLastBestLocation();

                    // A location counts as a fix only with a positive latitude. A location at
                    // latitude 0 or below is treated like no fix and retried.
                    if (location != null && (location.getLatitude() > 0 && location.getLatitude() > 0)) {
                        latitude = String.valueOf(location.getLatitude());
                        Log.d(TAG, "getCurrentLocation: latitude: " + latitude);
                        longitude = String.valueOf(location.getLongitude());
                        Log.d(TAG, "getCurrentLocation: longitude: " + longitude);

                        // getAddress returns null when the geocoder throws, and the list may be
                        // empty. get(0) then throws into the catch below, but latitude and
                        // longitude are already set, so the user can still type the address.
                        Address address = getAddress(location).get(0);

                        String zipCode = address.getPostalCode();
                        Log.d(TAG, "getCurrentLocation: zipCode = " + zipCode);
                        // Geocoded values replace whatever the user had typed in the zip code and
                        // address fields.
                        fieldZipCode.setText(zipCode);

                        String strAddress = address.getAddressLine(0);
                        Log.d(TAG, "getCurrentLocation: strAddress: " + strAddress);
                        fieldAddress.setText(strAddress);
                    } else {
                        Log.e(TAG, "getCurrentLocation: no last best location");

                        // 1000 attempts at 100 ms each allow about 100 seconds before giving up
                        // with the manual-entry message.
                        if (getLocationAttempt < 1000) {
                            // The Handler is created on the thread running this method, so each
                            // retry runs on that thread's looper.
                            new Handler().postDelayed(this::getCurrentLocation, 100);
                        } else {
                            Log.e(TAG, "getCurrentLocation: Failed to get location");
                            Alerts.toastLong(context, "Failed to get your location, please enter " +
                                    "your PIN Code manually.");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getCurrentLocation: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            } else {
                showEnableLocationAlert();
            }
        } catch (Exception e) {
            // Errors outside the inner try, such as from the permission checks, are shown in an
            // Error dialog with no retry.
            Log.e(TAG, "getCurrentLocation: " + e.getMessage());

            new AlertDialog.Builder(this)
                    .setTitle("Error").setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.cancel())
                    .show();
        }
    }

    /**
     * Yes opens the system location settings. No only closes the dialog, so sign-up stays blocked
     * on the empty coordinates.
     */
    private void showEnableLocationAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Please activate location")
                .setMessage("Click ok to goto settings else exit.")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // What to do on Yes
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel())
                .show();
    }

    /**
     * True if either the GPS or the network provider is on. A missing LocationManager or an
     * exception counts as disabled.
     */
    public boolean isLocationEnabled() {

        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;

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
     * Asks the geocoder for at most one address. It returns null after an exception, and may
     * return an empty list when nothing matches, so callers must handle both.
     */
    public List<Address> getAddress(Location location) {

        List<Address> exactAddress = null;
        try {
            Geocoder geocoder;
            geocoder = new Geocoder(this, Locale.getDefault());

            exactAddress = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

        } catch (Exception e) {
            Log.e("NewEntryActivity", e.toString());
        }

        return exactAddress;
    }

    @Override
    public void onBackPressed() {
        // Back finishes through Transitions instead of calling super.
        Transitions.finishActivity(context);
    }


    /**
     * Required by ConnectionCallbacks. Nothing depends on the connection state, because the hint
     * intent is requested right after connect.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Connection failures are ignored, so a failed client shows no message here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Builds a Credentials API client with this activity as its listeners, connects it, and
     * launches the phone-number hint picker. The chosen number comes back in onActivityResult
     * under RC_PHONE_NUMBER.
     */
    private void getPhone() {
        GoogleApiClient apiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) context)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) context)
                .build();

        apiClient.connect();

        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        // The hint intent is requested without waiting for the asynchronous connect to finish.
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);

        try {
            startIntentSenderForResult(intent.getIntentSender(), Const.RC_PHONE_NUMBER, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors getPhone but asks for an email hint. The result comes back in onActivityResult under
     * RC_EMAIL_ID.
     */
    private void getEmail() {

        GoogleApiClient apiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) context)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) context)
                .build();

        apiClient.connect();

        HintRequest hintRequest = new HintRequest.Builder()
                .setEmailAddressIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);

        try {
            startIntentSenderForResult(intent.getIntentSender(), Const.RC_EMAIL_ID, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and any result that is not RESULT_OK, are ignored
        // after the super call.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Const.RC_PHONE_NUMBER) {
            if (resultCode == RESULT_OK) {

                // data is read without a null check, on the assumption that a RESULT_OK hint
                // result always carries an intent.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);

                if (credential != null) {
                    String phoneNumber = credential.getId();
                    Log.d(TAG, "onActivityResult: phoneNumber = " + phoneNumber);

                    // Only the last 10 characters are kept. For example, a 13-character "+91"
                    // number keeps its ten trailing digits, and a number of 10 characters or fewer
                    // is rejected.
                    if (phoneNumber.length() > 10) {
                        phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);

                        fieldMobile.setText(phoneNumber);
                    } else {
                        Alerts.toast(context, "Invalid phone number");
                    }

                } else {
                    Toast.makeText(this, "err", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == Const.RC_EMAIL_ID) {
            if (resultCode == RESULT_OK) {

                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);

                if (credential != null) {
                    String emailId = credential.getId();
                    Log.d(TAG, "onActivityResult: emailId = " + emailId);

                    if (emailId.length() > 10) {
                        fieldEmail.setText(emailId);
                    } else {
                        Alerts.toast(context, "Invalid email id");
                    }

                } else {
                    Toast.makeText(this, "err", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens CommonActivity with the terms URL and translated title as extras, then applies the
     * start transition.
     */
    public void showTermsNConditions(View view) {
        startActivity(new Intent(context, CommonActivity.class)
                .putExtra("key_url", BaseURL.GET_TERMS_URL)
                .putExtra("key_title", context.getString(R.string.terms_n_con)));
        Transitions.startActivity(context);
    }

    /*
     * Second task completion callback
     * [START] SecondTask Callbacks
     * */

    @SuppressLint("LongLogTag")
    @Override
    public void doSecondTask() {
        // Runs after the task started in onCreate. The referral code is read first so the field
        // can be locked after init binds it.
        referralCode = new Prefs(context).getRefCode();

        // Get device token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // On failure only a warning is logged. fcmToken stays empty, and the next submit shows
            // "Failed to get notification token".
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                return;
            }

            // Arrives asynchronously, possibly after the form is already visible. A submit made
            // before this point is rejected.
            fcmToken = task.getResult();
        });

        // Init views
        init();
        // The location fills the address fields, so it is looked up once they are found
        getCurrentLocation();

        // A stored referral code locks the field. Because verifyInputs reads the field text back,
        // that code is what gets sent.
        if (!referralCode.isEmpty()) {
            fieldReferralCode.setEnabled(false);
            fieldReferralCode.setText(referralCode);
            Alerts.toast(context, "Referral Code applied");
        }
    }

    /*
     * Second task completion callback
     * [END] SecondTask Callbacks
     * */

}
