/*
 * Runs the app's start-up sequence. onCreate starts MyAsyncTask with this activity as its
 * SecondTask, so start-up continues in doSecondTask. When connected, init subscribes to a
 * messaging topic, creates the SessionManagement that checkLoginState later reads, and checks
 * runtime permissions. However the permission check ends, getAppSettings posts to the settings
 * endpoint and stores the first returned AppSetting. It then shows the server's alert, shows an
 * update dialog, or calls checkLoginState. The paths out of the settings response end by finishing
 * this activity, so the splash does not stay under the screen it opens.
 */
package quabelia.city.driver.acts.initial;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import quabelia.city.driver.AppController;
import quabelia.city.driver.BuildConfig;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.acts.user.DriverKycActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.AppSetting;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.SessionManagement;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.helper.MyAsyncTask;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements MyAsyncTask.SecondTask {

    /**
     * Held so the lambdas and anonymous request classes below can pass the activity as a Context
     * without qualifying this.
     */
    private Context context = this;
    private String TAG = SplashActivity.class.getSimpleName();
    /**
     * Created in init and read by checkLoginState, so checkLoginState must not run before init has
     * run.
     */
    private SessionManagement sessionManagement;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the one
     * code covers all five requested permissions, including the location ones.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_FILES = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which is why the title bar
        // and fullscreen flag are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        Log.d("PackageName","Package Name: "+getPackageName());

        // The activity itself is passed as the MyAsyncTask.SecondTask, so the rest of start-up
        // continues from doSecondTask rather than from onCreate.
        new MyAsyncTask(context, SplashActivity.this).execute();
    }

    @Override
    public void doSecondTask() {
        // Without a connection only the no-internet dialog is shown and init never runs, so
        // neither the settings request nor login routing happens from here.
        if (NetworkUtils.isConnected(context)) {
            init();
        } else {
            Alerts.dialogNoInternet(context, true);
        }
    }

    private void init() {
        if (NetworkUtils.isConnected(context)) {
            // Subscribing is asynchronous and its outcome is only logged; it does not gate the
            // session setup, permission check or settings request that follow.
            FirebaseMessaging.getInstance().subscribeToTopic("topic_digitalgoddapartner").addOnSuccessListener(aVoid -> Log.d(TAG, "onCreate: Subscribed to topic_digitalgoddapartner // " + aVoid)).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "onCreate: Subscribed to " + task.getResult());
                    }
                }
            });
        } else {
            // This branch shows the dialog and then still falls through to create the session and
            // check permissions.
            Alerts.dialogNoInternet(context, true);
        }

        //initiate session management object
        sessionManagement = new SessionManagement(this);


        checkAppPermissions();

    }

    /**
     * Goes straight to getAppSettings when all six listed permissions are granted, or when the
     * rationale flag is set for all five checked ones. Otherwise it asks for five permissions and
     * resumes in onRequestPermissionsResult.
     */
    public void checkAppPermissions() {
        //get permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {

            getAppSettings();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)

                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {

            getAppSettings();
        } else {
            // The request is asynchronous; the answer arrives in onRequestPermissionsResult under
            // MY_PERMISSIONS_REQUEST_WRITE_FILES.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.INTERNET,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    MY_PERMISSIONS_REQUEST_WRITE_FILES);
        }

    }

    /**
     * Posts store_id and app, then expects a JSON object whose "reponse" array has at least one
     * entry. Gson maps only element 0 onto AppSetting, and later elements are ignored.
     */
    private void getAppSettings() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.GET_SETTING, response -> {
            Log.d(TAG, "getAppSettings: response = " + response);
            try {
                JSONObject respObj = new JSONObject(response);
                JSONArray respArr = respObj.getJSONArray("reponse");
                if (respArr.length() > 0) {
                    AppSetting appSetting = new Gson().fromJson(respArr.getJSONObject(0).toString(), AppSetting.class);
                    // Saved before any dialog is built, so the stored settings exist even when an
                    // alert then finishes this activity without routing.
                    Storage.saveAppSetting(context, appSetting);
                    // Alert branch, in which the version check below is skipped. Example: alert
                    // "1", alertimportance "0" and an empty actionurl give a single CLOSE button
                    // that dismisses and calls checkLoginState. With alertimportance "1" there is
                    // also a negative CLOSE that finishes, and the positive button reads OK.
                    if (appSetting.getAlert().equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Not cancelable, so Back or an outside touch cannot skip the alert; one
                        // of its buttons must be pressed.
                        builder.setCancelable(false);
                        String textPositiveBtn = "CLOSE";
                        if (appSetting.getAlertimportance().equals("1")) {
                            //Important
                            builder.setNegativeButton("CLOSE", (dialog, which) -> Transitions.finishActivity(context));
                            textPositiveBtn = "OK";
                        }
                        builder.setTitle(appSetting.getAlerttitle());
                        builder.setMessage(appSetting.getAlertmessage());
                        builder.setPositiveButton(textPositiveBtn, (dialog, which) -> {
                            String actionUrl = appSetting.getActionurl();
                            // With an action URL the link is opened in a viewer. An important
                            // alert then finishes this activity without routing, while a normal
                            // one dismisses and continues to checkLoginState.
                            if (!actionUrl.isEmpty()) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
                                if (appSetting.getAlertimportance().equals("1")) {
                                    Transitions.finishActivity(context);
                                } else {
                                    dialog.dismiss();
                                    checkLoginState();
                                }
                            } else {
                                dialog.dismiss();
                                checkLoginState();
                            }
                        });
                        // Routing is deferred: checkLoginState runs only from the positive button,
                        // so nothing further happens until the user taps.
                        builder.show();
                    } else {
                        //check version against the installed version code
                        int serverVersionCode = Integer.parseInt(appSetting.getVersionCode());
                        // A server version code above VERSION_CODE (12) blocks entry with an update
                        // dialog that can't be cancelled. For example, "13" shows the dialog,
                        // while "12" goes straight to checkLoginState.
                        if (serverVersionCode > BuildConfig.VERSION_CODE) {
                            // The update dialog can't be cancelled, and its only button opens the
                            // store page and finishes the splash, so this path never reaches
                            // checkLoginState.
                            new AlertDialog.Builder(context)
                                    .setCancelable(false)
                                    .setTitle("Update available")
                                    .setMessage("Please update your app from PlayStore")
                                    .setPositiveButton("Update", (dialog, which) -> {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://driver-app.example/update")));
                                        Transitions.finishActivity(context);
                                    })
                                    .show();
                        } else {
                            checkLoginState();
                        }
                    }
                } else {
                    // An empty "reponse" array, a JSON parse failure and a network error all end
                    // the same way: a toast, then finishing the splash.
                    Alerts.toast(context, "Empty server response");
                    Transitions.finishActivity(context);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getAppSettings: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
                Transitions.finishActivity(context);
            }
        }, error -> {
            Log.e(TAG, "getAppSettings: " + error.toString());
            Alerts.toast(context, error.toString());
            Transitions.finishActivity(context);
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> formData = new HashMap<>();
                // getParams runs when Volley builds the request body, so store_id is read from
                // Storage at send time; app is a fixed form value.
                formData.put("store_id", Storage.userStoreId(context));
                formData.put("app", "3");
                Log.d(TAG, "getParams: formData = " + formData);
                return formData;
            }
        };
        // Queued on the app-wide AppController queue; the response and error callbacks run after
        // this method has returned.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Both outcomes call getAppSettings, so a denied or cancelled request still continues
        // start-up; results for other request codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_FILES: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAppSettings();
                } else {
                    getAppSettings();
                }
            }
        }
    }


    /**
     * Picks the next screen from session and stored store data, then finishes this activity.
     * Logged-out users go to IntroActivity on a first install and to SignInActivity otherwise.
     */
    public void checkLoginState() {
        if (sessionManagement.isLoggedIn()) {
            if (Storage.userStore(context).getServiceType().equals(Const.SERVICE_TYPE_DRIVER)) {
                // The vehicle check comes before KYC. A driver without a vehicle goes to
                // VehicleInfoActivity with key_id, whatever the KYC status; that screen hides its
                // toolbar when the extra is present.
                if (Storage.userStore(context).isVehicleAdded()) {
                    //Vehicle Added
                    if (Storage.userStore(context).getKycStatus().equals(Const.NOT_VERIFIED)) {
                        // KYC NOT_VERIFIED sends the driver to DriverKycActivity with the store
                        // id; any other status opens DashboardActivity.
                        startActivity(new Intent(context, DriverKycActivity.class).putExtra("key_id", Storage.userStoreId(context)));

                    } else {
                        startActivity(new Intent(context, DashboardActivity.class));
                    }
                } else {
                    //Vehicle not Added

                    startActivity(new Intent(context, VehicleInfoActivity.class).putExtra("key_id", Storage.userStoreId(context)));
                }
            } else {
                // A logged-in account whose service type isn't the driver type only gets this
                // toast, and still falls through to finish below with no screen started.
                Toast.makeText(context, "You are not authorize to access. Contact Administrator", Toast.LENGTH_SHORT).show();
            }
        } else if (new Prefs(context).isFirstFirstTimeInstall()) {
            // The intro comes first on a new install; its last slide clears the flag.
            startActivity(new Intent(context, IntroActivity.class));
        } else {
            startActivity(new Intent(context, SignInActivity.class));
        }

        // Reached on every branch, including the unauthorised one, so the splash is removed once
        // routing is decided.
        Transitions.finishActivity(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button is handled like Back, and the item is still passed on to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
