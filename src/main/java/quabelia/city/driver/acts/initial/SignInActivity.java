/*
 * Sign-in screen that collects a mobile number and password and logs in against BaseURL.LOGIN_URL.
 * onCreate only hides the status bar and inflates the layout; it then passes this activity to
 * MyAsyncTask as the SecondTask callback, and doSecondTask does the rest of the setup. That setup
 * fetches the FCM token into a static field, binds the views, reads the install referrer, reads
 * the last known location and checks notification importance. onSignInClick dereferences the
 * fields bound in doSecondTask and needs a non-empty fcmToken, so doSecondTask must have run and
 * its token request must have succeeded first. On a successful login, the user is saved to
 * SessionManagement, SharedPreferences and Storage, and DashboardActivity opens.
 */
package quabelia.city.driver.acts.initial;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.fragment.PermissionDialogFragment;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.RequestJson;
import quabelia.city.driver.utils.SessionManagement;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.System;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.Validation;
import quabelia.city.driver.utils.helper.MyAsyncTask;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyLog;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        MyAsyncTask.SecondTask {

    private static String TAG = SignInActivity.class.getSimpleName();
    /**
     * Static, so both values are shared by every instance and survive the activity being recreated
     * in the same process. fcmToken stays empty until the token request in doSecondTask succeeds.
     */
    private static String fcmToken = "", mRefCode = "";

    private Context context = this;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Null until getLocation's listener receives a non-null location. Sign-in then sends empty
     * coordinates.
     */
    private Location mLocation;
    private RelativeLayout layoutParent;
    private TextInputEditText fieldMobile, fieldPass;
    private TextView btnSignIn;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen through LocaleChanger before any resources
        // are loaded.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.hideStatusBar(context);
        setContentView(R.layout.activity_sign_in);

        // Call the rest of tasks
        new MyAsyncTask(context, this).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.RC_PHONE_NUMBER) {
            if (resultCode == RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential != null) {
                    String phoneNumber = credential.getId();
                    Log.d(TAG, "onActivityResult: phoneNumber = " + phoneNumber);

                    if (phoneNumber.length() > 10) {
                        fieldMobile.setText(phoneNumber.substring(phoneNumber.length() - 10));
                    } else {
                        Alerts.toast(context, "Invalid phone number");
                    }
                } else {
                    Toast.makeText(this, "err", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * These three callbacks are empty, but getPhone casts this activity to the listener types, so
     * the interfaces must stay implemented.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Reads the Play install referrer once the connection is set up. Only the OK response reads
     * data; the other two handled codes just log. The timestamps and instant flag are logged only.
     */
    private void handleReferralCode() {
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();

        InstallReferrerStateListener installReferrerStateListener = new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        String referrerUrl;
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                            Log.d(TAG, "referralUrl = " + referrerUrl);
                            Log.d(TAG, "referrerClickTime = " + referrerClickTime);
                            Log.d(TAG, "appInstallTime = " + appInstallTime);
                            Log.d(TAG, "instantExperienceLaunched = " + instantExperienceLaunched);

                            // A referrer containing any of "source", "google", "play" or "organic"
                            // is ignored. For example, "utm_source=google-play&utm_medium=organic"
                            // is skipped, while "ABC123" is stored as the referral code in both
                            // mRefCode and Prefs.
                            if (!referrerUrl.contains("source") && !referrerUrl.contains("google")
                                    && !referrerUrl.contains("play") && !referrerUrl.contains("organic")) {
                                mRefCode = referrerUrl;
                                new Prefs(context).setRefCode(mRefCode);
                            }
                        } catch (RemoteException e) {
                            Log.e(TAG, "onInstallReferrerSetupFinished: " + e.getMessage());
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.e(TAG, "onInstallReferrerSetupFinished: API not available on the current Play Store app");
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.e(TAG, "onInstallReferrerSetupFinished: Play store connection couldn't be established");
                        // Connection could not be established.
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.e(TAG, "onInstallReferrerServiceDisconnected: Play store connection lost");
            }
        };

        referrerClient.startConnection(installReferrerStateListener);
    }

    /**
     * Builds a GoogleApiClient with the Credentials API and launches the system phone-number hint
     * picker. The result arrives in onActivityResult under Const.RC_PHONE_NUMBER.
     */
    private void getPhone() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) context)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) context)
                .build();

        googleApiClient.connect();

        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), Const.RC_PHONE_NUMBER,
                    null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns silently when neither location permission is granted; it never asks for permission.
     * Otherwise it reads the last known location asynchronously.
     */
    private void getLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        mLocation = location;
                    }
                });
    }
    /**
     * Bound from the layout as a click handler. It requires a non-empty FCM token, a mobile number
     * and password that pass Validation, and a network connection before posting the login
     * request.
     */
    public void onSignInClick(View view) {
        String mobile = Objects.requireNonNull(fieldMobile.getText()).toString();
        String pass = Objects.requireNonNull(fieldPass.getText()).toString();

        if (!fcmToken.isEmpty() && Validation.mobile(mobile) && Validation.password(pass)) {
            if (NetworkUtils.isConnected(context)) {
                showProgress(true);

                Map<String, String> formData = new HashMap<>();
                formData.put("login_id", mobile);
                formData.put("password", pass);
                formData.put("fcm_token", fcmToken);
                // locationx carries the latitude and locationy the longitude. Both are empty
                // strings when no location was obtained.
                formData.put("locationx", mLocation !=null ? String.valueOf(mLocation.getLatitude()): "");
                formData.put("locationy", mLocation !=null ?String.valueOf(mLocation.getLongitude()) : "");
                if (System.androidId(context) != null) {
                    formData.put("device_id", System.androidId(context));
                } else {
                    formData.put("device_id", "");
                }
                // Only the key set is logged, so the password and token values do not reach the
                // log.
                Log.d(TAG, "onSignInClick: formData keys = " + formData.keySet());


                RequestJson jsonObjReq = new RequestJson(Request.Method.POST,
                        BaseURL.LOGIN_URL, formData, response -> {
                    Log.d(TAG, "onResponse: proceedToLogin -> response = " + response.toString());

                    try {
                        // The server signals success with the boolean key "responce", spelled that
                        // way. On failure the "error" string is toasted.
                        boolean isResponce = response.getBoolean("responce");
                        if (isResponce) {

                            JSONObject dataObj = response.getJSONObject("data");
                            String user_id = dataObj.getString("user_id");
                            // The user id is also stored under "id" in the "logindata"
                            // preferences, separate from SessionManagement.
                            SharedPreferences cmn_prefs = getSharedPreferences("logindata", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = cmn_prefs.edit();
                            editor.putString("id", user_id);
                            editor.apply();
                            String user_fullname = dataObj.getString("user_fullname");
                            String user_email = dataObj.getString("user_email");
                            String user_phone = dataObj.getString("user_phone");
                            String user_image = dataObj.getString("user_image");


                            SessionManagement sessionManagement = new SessionManagement(this);
                            sessionManagement.createLoginSession(user_id, user_email, user_fullname, user_phone,
                                    user_image, "", "", "", "",pass);

                            // Gson maps the data object onto Store, then the flags below are
                            // derived from raw fields. Delivery charge is switched on only when
                            // its text parses to more than zero. For example, "0" or an empty
                            // value leaves the Gson value in place.
                            Store store = new Gson().fromJson(dataObj.toString(), Store.class);

                            if(store.getDeliveryCharge() != null && !store.getDeliveryCharge().isEmpty() && Double.parseDouble(store.getDeliveryCharge()) > 0) {
                                store.setDeliveryChargeOn(true);
                            }

                            // UPI payment is on exactly when a UPI id is present.
                            if(store.getUpiId() != null && !store.getUpiId().isEmpty()) {
                                store.setUpiPayment(true);
                            } else {
                                store.setUpiPayment(false);
                            }
                            store.setDeliveryScheduleOn(true);
                            store.setUserStatus(dataObj.getString("user_status"));
                            // These server fields are strings, and only "1" counts as true.
                            store.setOnline(dataObj.getString("isonline").equals("1"));
                            store.setEmailVerified(dataObj.getString("is_email_varified").equals("1"));
                            store.setMobileVerified(dataObj.getString("is_mobile_varified").equals("1"));
                            // The vehicle flag is set only when the key is present. Otherwise the
                            // value Gson produced is kept.
                            if (dataObj.has("vechileinfosubmitted")) {
                                store.setVehicleAdded(dataObj.getString("vechileinfosubmitted").equals("1"));
                            }

                            Storage.saveUserStore(context, store);

                            // The unsubscribe result only drives a log line. Navigation does not
                            // wait for it.
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(Const.TOPIC_UNREGISTERED_USERS)
                                    .addOnSuccessListener(aVoid -> Log.d(TAG, "onCreate: Unsubscribed from " + Const.TOPIC_UNREGISTERED_USERS));

                            startActivity(new Intent(context, DashboardActivity.class));
                            Transitions.finishActivity(context);
                        } else {
                            String error = response.getString("error");
                            Toast.makeText(this, "" + error, Toast.LENGTH_SHORT).show();
                            showProgress(false);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "onResponse: proceedToLogin -> " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                        showProgress(false);
                    }
                }, error -> {
                    // Every error hides the progress bar, but only timeouts and connection
                    // failures show a toast. Other errors are only logged.
                    showProgress(false);
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Alerts.toast(context, getResources().getString(R.string.connection_time_out));
                    }
                });
                AppController.getInstance().addToRequestQueue(jsonObjReq, "sendLoginRequest");

            } else {
                Alerts.dialogNoInternet(context);
            }
        } else {
            // Checked in this order: mobile, then password. The refresh dialog therefore appears
            // only when both are valid and the FCM token is still empty.
            if (!Validation.mobile(mobile)) {
                fieldMobile.requestFocus();
                fieldMobile.setError("Invalid mobile");
            } else if (!Validation.password(pass)) {
                fieldPass.requestFocus();
                fieldPass.setError("Invalid password");
            } else {
                Log.e(TAG, "onSignInClick: Failed to get fcmToken");
                new AlertDialog.Builder(context)
                        .setMessage("An internal error occurred, please refresh the page.")
                        .setPositiveButton("REFRESH", (dialog, which) -> {
                            // REFRESH starts a fresh SignInActivity, which runs doSecondTask again
                            // and retries the token fetch.
                            startActivity(new Intent(context, SignInActivity.class));
                            Transitions.finishActivity(context);
                        })
                        .setNegativeButton("EXIT", (dialog, which) -> Transitions.finishActivity(context))
                        .show();
            }
        }
    }

    public void onForgotPasswordClick(View view) {
        startActivity(new Intent(context, ForgotActivity.class));
        Transitions.startActivity(context);
    }

    public void onSignUpClick(View view) {
        startActivity(new Intent(context, SignUpActivity.class));
        Transitions.startActivity(context);
    }

    /**
     * Hides the sign-in button while the request runs, so it cannot be tapped again, and clears
     * focus and closes the keyboard.
     */
    private void showProgress(boolean status) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        if (status) {
            layoutParent.clearFocus();
            System.closeKeyboard(context);
            btnSignIn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            btnSignIn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void doSecondTask() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // On failure fcmToken keeps its previous value. If it was never set, sign-in
                    // falls through to the refresh dialog.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                        Toast.makeText(context, "Technical error, reopen the app", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Get new FCM registration token
                    fcmToken = task.getResult();
                });

        layoutParent = findViewById(R.id.layoutParent);
        btnSignIn = findViewById(R.id.btnSignIn);
        fieldMobile = findViewById(R.id.fieldMobile);
        fieldPass = findViewById(R.id.fieldPass);

        handleReferralCode();

        // The client must be created before getLocation, which uses it immediately.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        getLocation();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = notificationManager.getImportance();
            // Importance below default means notifications make no sound
            boolean isNotificationEnabled = !(importance >= 0 && importance < NotificationManager.IMPORTANCE_DEFAULT);
            if (!isNotificationEnabled) {
                PermissionDialogFragment fragment = PermissionDialogFragment.getInstance();
                // The dialog cannot be dismissed by tapping outside or pressing back.
                fragment.setCancelable(false);
                fragment.show(getSupportFragmentManager(), fragment.getTag());
            }
        }
    }
}
