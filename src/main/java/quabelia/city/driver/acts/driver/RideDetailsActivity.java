/*
 * Shows one ride's details to a driver and moves the ride through its numbered statuses. onCreate
 * reads a ride id or a JSON ride from the intent, and getData fetches the full ride from the
 * server. updateUi then picks the action buttons from the ride's status string. A button tap goes
 * through actionBtnClick to updateStatus, which has RideApiHelper post the new status with the
 * last known coordinates. Its onSuccess callback copies the status and payment to Firebase under
 * tracking/<key>, starts or stops location sharing through the bound LocationService, and reloads
 * the ride, while item, lat, lng and key are shared by all these callbacks.
 */
package quabelia.city.driver.acts.driver;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.bg_tasks.SendNotification;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.eventbus.SendLocationToActivity;
import quabelia.city.driver.listener.OnRideStatusUpdateListener;
import quabelia.city.driver.listener.OnTaskCompletedListener;
import quabelia.city.driver.models.Ride;
import quabelia.city.driver.services.LocationService;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.GoogleMap;
import quabelia.city.driver.utils.LocationUtils;
import quabelia.city.driver.utils.MyLocationService;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.ProgressDialog;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.helper.RideApiHelper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class RideDetailsActivity extends AppCompatActivity implements OnRideStatusUpdateListener, OnTaskCompletedListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = RideDetailsActivity.class.getSimpleName();
    /**
     * Kept as a field so lambdas and anonymous listeners can use the activity as a Context, where
     * `this` would mean the inner object.
     */
    private Context context = this;
    private TextView textName, textAddress, textPhone, textPickUpAddress, textDropUpAddress, textPassengers, textCash, textDistance, textDuration, textId, textStatus, textCreatedDate, textRequestedDate;
    private TextView btnAccept, btnReject, btnNavigate, btnStartTrip, btnMarkPickedUp, btnEndTrip, btnMarkPaid;
    private TextView btnShareLiveLocation;
    /**
     * The current ride. processIntent sets it from JSON and every successful getData response
     * replaces it; onClick, updateStatus and onSuccess read it, so they run only after one of
     * those has filled it.
     */
    private Ride item;
    private RideApiHelper mRideApiHelper;
    private ProgressDialog mProgressDialog;

    /**
     * Supplies the last known fix for lat/lng. initInstances creates and connects it before
     * onCreate first calls getLocation.
     */
    private MyLocationService mLocationService;
    /**
     * Text forms of the last known coordinates, sent with each status update. They keep their
     * earlier values (null at first) whenever no fix is available.
     */
    private String lat, lng;
    private String mStatus;
    private String rideId;
    /**
     * Name of the ride's Firebase tracking node. It is loaded from Prefs at start and rebuilt in
     * onSuccess before setRideStatus or setPaymentStatus build their paths from it.
     */
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_details);
        // The order matters: initInstances creates mLocationService, which getLocation needs, and
        // processIntent sets rideId, which getData posts.
        initInstances();
        processIntent();
        initViews();
        getLocation();
        getData();
        setButtonState(LocationUtils.requestingLocationUpdates(this));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Bound while the screen is visible: onStop unbinds it.
        bindService(new Intent(this, LocationService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        // Both registrations live only while the screen is visible and are undone in onStop.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop(){
        // mBounded turns true only once onServiceConnected has run, so a stop that comes before
        // the connection skips unbinding. It is then cleared so a later stop does not unbind
        // twice.
        if (mBounded) {
            unbindService(mServiceConnection);
            mBounded = false;
        }
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);

        super.onStop();
    }
    private void initInstances()
    {
        mRideApiHelper = new RideApiHelper(context);
        // Results of status posts come back to this activity's onSuccess and onFailure.
        mRideApiHelper.setOnRideStatusUpdateListener(this);
        if (mLocationService == null)
        {
            mLocationService = new MyLocationService(this);
        }

        mLocationService.connectAPI();
        // The starting value is whatever key was saved by an earlier share or trip start;
        // onSuccess overwrites it.
        key = new Prefs(context).getTrackingKey();

    }

    private void processIntent()
    {
        // A full serialized ride under "data" wins over a bare "ride_id". With neither extra,
        // rideId and item stay null.
        if (getIntent().getStringExtra("data") != null)
        {
            item = new Gson().fromJson(getIntent().getStringExtra("data"), Ride.class);
            rideId = item.getId();
        }
        else if (getIntent().getStringExtra("ride_id") != null)
        {
            rideId = getIntent().getStringExtra("ride_id");
        }
    }

    private void initViews()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.details));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        textId = findViewById(R.id.textId);
        textCreatedDate = findViewById(R.id.textCreatedDate);
        textRequestedDate = findViewById(R.id.textRequestedDate);
        textStatus = findViewById(R.id.textStatus);
        textPickUpAddress = findViewById(R.id.textPickUpAddress);
        textDropUpAddress = findViewById(R.id.textDropUpAddress);
        textName = findViewById(R.id.textName);
        textPassengers = findViewById(R.id.textPassengers);
        textCash = findViewById(R.id.textCash);
        textDistance = findViewById(R.id.textDistance);
        textDuration = findViewById(R.id.textDuration);
        textAddress = findViewById(R.id.textAddress);
        textPhone = findViewById(R.id.textPhone);

        btnShareLiveLocation = findViewById(R.id.btn_share_live_location);

        btnNavigate = findViewById(R.id.btnNavigate);
        btnAccept = findViewById(R.id.btnAccept);
        btnReject = findViewById(R.id.btnReject);
        btnStartTrip = findViewById(R.id.btnStartTrip);
        btnMarkPickedUp = findViewById(R.id.btnMarkPickedUp);
        btnEndTrip = findViewById(R.id.btnEndTrip);
        btnMarkPaid = findViewById(R.id.btnMarkPaid);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.updating));
        mProgressDialog.setCancelable(false);
    }

    /**
     * Handles the call, map, navigate and live-location buttons. None of them changes the ride's
     * status.
     */
    public void onClick(View view)
    {
        if (view.getId() == R.id.btnCall)
        {
            String number = item.getCustomerPhone();
            // Numbers shorter than ten characters are refused. A ten-character number is dialed as
            // +91 followed by the number, and a longer one keeps only its last ten characters; for
            // example "91" plus ten digits dials +91 plus those ten digits.
            if (number.length() >= 10)
            {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                if (number.length() == 10)
                {
                    intent.setData(Uri.parse("tel:+91" + number));
                }
                else
                {
                    intent.setData(Uri.parse("tel:+91" + number.substring(number.length() - 10)));
                }
                context.startActivity(intent);
            }
            else
            {
                Alerts.toast(context, "Invalid contact number");
            }

        }
        else if (view.getId() == R.id.btnMap)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr=" + item.getPickUpLat() + "," + item.getPickUpLong() +
                            "&daddr=" + item.getDropUpLat() + "," + item.getDropUpLong()));
            // Naming the Maps activity sends the route straight to that app instead of offering a
            // chooser.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            context.startActivity(intent);

        }
        else if (view.getId() == R.id.btnNavigate)
        {

            // Statuses above 4 (5 on ride, 6 completed) navigate to the drop point, and lower ones
            // to the pickup. For example "3" goes to pickup and "5" goes to drop.
            if(Integer.parseInt(item.getStatus()) > 4)
            {
                GoogleMap.openNavigation(context, item.getDropUpLat(), item.getDropUpLong());
            }
            else
            {
                GoogleMap.openNavigation(context, item.getPickUpLat(), item.getPickUpLong());
            }

        }
        else if (view.getId() == R.id.btn_share_live_location)
        {
            // Store tracking key in shared preferences
            new Prefs(context).saveTrackingKey(item.getUserId() + item.getStoreId());
            // This local shadows the key field, so sharing from here leaves the field unchanged.
            String key = new Prefs(context).getTrackingKey();

            // Request location updates
            mService.requestLocationUpdates(key, rideId);
        }


    }

    /**
     * Refreshes lat/lng first so the posted status carries the current position. Accept sends "3",
     * reject "2", start "4", end "6" and paid "7".
     */
    public void actionBtnClick(View view)
    {
        getLocation();
        if (view.getId() == R.id.btnAccept)
        {
            updateStatus("3");
        }
        else if (view.getId() == R.id.btnReject)
        {
            updateStatus("2");
        }
        else if (view.getId() == R.id.btnStartTrip)
        {
            updateStatus("4");
        }
        else if (view.getId() == R.id.btnEndTrip)
        {
            updateStatus("6");
        }
        else if (view.getId() == R.id.btnMarkPaid)
        {
            updateStatus("7");
        }
        else if (view.getId() == R.id.btnMarkPickedUp)
        {
            // Mark picked up first calls the helper's three-argument updateStatus with the ride
            // and coordinates, then asks for the pickup code. Status "5" is posted only after a
            // code is entered, and the dialog opens even when offline.
            if (NetworkUtils.isConnected(context))
            {
                mRideApiHelper.updateStatus(item, lat, lng);
            }
            else
            {
                Alerts.dialogNoInternet(context);
            }
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_pick_up_otp);
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            TextInputEditText fieldOtp = dialog.findViewById(R.id.fieldOtp);
            dialog.findViewById(R.id.btnSubmit).setOnClickListener(v ->
            {
                // requireNonNull throws if the field returns no Editable; blank input is handled
                // below.
                String otp = Objects.requireNonNull(fieldOtp.getText()).toString();
                if (!otp.isEmpty())
                {
                    // The code goes with the status, and the server checks it (a wrong one comes
                    // back as its message).
                    item.setOtp(otp);
                    updateStatus("5");
                    dialog.dismiss();
                }
                else
                {
                    // An empty code leaves the dialog open and flags the field.
                    fieldOtp.setError("Empty value");
                }
            });

        }
    }

    /**
     * Shows the progress dialog before anything is sent. The helper's onSuccess or onFailure
     * dismisses it later, as do the "No" answer and the missing-token branch.
     */
    private void updateStatus(String status)
    {
        if (NetworkUtils.isConnected(context))
        {
            mProgressDialog.show();
            // Status "5" skips the confirmation because the code dialog already served as one.
            if (status.equals("5"))
            {
                mRideApiHelper.updateStatus(item, status, lat, lng);
            }
            else
            {
                new AlertDialog.Builder(context).setMessage("Do you really want to perform this action?").setPositiveButton("Yes", (DialogInterface dialogInterface, int which) ->
                {
                    dialogInterface.dismiss();
                    // Every other status is posted only when the ride has a customer FCM token;
                    // without one, nothing is sent and a toast explains why.
                    if (item.getFcmToken() != null && !item.getFcmToken().isEmpty())
                    {
                        mRideApiHelper.updateStatus(item, status, lat, lng);
                    }
                    else
                    {
                        mProgressDialog.dismiss();
                        Alerts.toast(context, "Customer device id is not found");
                    }
                }).setNegativeButton("No", (dialogInterface, which) ->
                {
                    dialogInterface.dismiss();
                    mProgressDialog.dismiss();
                }).show();
            }
        }
        else
        {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * POSTs store_id and ride_id and expects JSON with a boolean "status", a "result" array whose
     * first element is the ride, and a "message" used when status is false.
     */
    private void getData()
    {
        if (NetworkUtils.isConnected(context))
        {
            // Shows the full-screen layoutProgress overlay, not the modal mProgressDialog used for
            // status updates.
            showProgress(true);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_RIDE_DETAILS, (String response) ->
            {
                showProgress(false);
                Log.d(TAG, "onResponse: getData -> response = " + response);
                try
                {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status"))
                    {
                        // An empty result array makes getJSONObject(0) throw JSONException, which
                        // the catch below shows as a toast.
                        JSONObject rideObj = object.getJSONArray("result").getJSONObject(0);
                        item = new Gson().fromJson(rideObj.toString(), Ride.class);
                        updateUi();
                    }
                    else
                    {
                        Alerts.toast(context, object.getString("message"));
                    }
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "getData: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, (VolleyError error) ->
            {
                showProgress(false);
                Log.e(TAG, "getData: " + error.getMessage());
                Alerts.toast(context, error.toString());
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(context));
                    formData.put("ride_id", rideId);
                    Log.d(TAG, "getParams: getData -> formData = " + formData);
                    return formData;
                }
            };
            // Sent through the app-wide Volley queue; Volley delivers both callbacks on the main
            // thread, so they can touch views directly.
            AppController.getInstance().addToRequestQueue(stringRequest);
        }
        else
        {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Receives the status that was just posted. Later steps depend on key being rebuilt first from
     * the ride's user id and the logged-in store id.
     */
    @Override
    public void onSuccess(String status)
    {
        key = item.getUserId() + Storage.userStoreId(context);
        Log.d(TAG, "updateStatus: key = "+ key);
        // On accept the progress dialog stays up until SendNotification reports back through
        // onCompleted, which dismisses it.
        if (status.equals("3"))
        {
            SendNotification sendNotification = new SendNotification();
            sendNotification.onTaskCompletedListener = RideDetailsActivity.this;
            mRideApiHelper.sendNotification(item, lat, lng, sendNotification);
        }
        else if (status.equals("2"))
        {
            mProgressDialog.dismiss();
            // After a reject the driver returns to the dashboard; CLEAR_TOP removes the screens
            // above an existing dashboard.
            startActivity(new Intent(context, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            Transitions.finishActivity(context);
        }
        else
        {
            mProgressDialog.dismiss();
        }
        // Starting the trip saves the tracking key and starts location sharing under it for this
        // ride.
        if (status.equals("4")){
            new Prefs(context).saveTrackingKey(item.getUserId() + Storage.userStoreId(context));

            key = new Prefs(context).getTrackingKey();

            if (new Prefs(context).getTrackingKey() != null ) {
                mService.requestLocationUpdates(key, rideId);
            } else {
                Toast.makeText(context, "Tracking Key is null.", Toast.LENGTH_SHORT).show();
            }
        }
        // Once pickup is confirmed with the code, location sharing started at trip start is
        // stopped.
        if (status.equals("5")){
            Alerts.toast(context, "OTP Verified");
            mService.removeLocationUpdates();
        }
        // Every status except "7" (paid) and "8" is mirrored to the Firebase rstatus node,
        // including a reject.
        if (!status.equals("7") && !status.equals("8"))
        {
            setRideStatus(status);
        }
        // Paid changes the payment, not the ride status. After "7" the item keeps status "6", its
        // paymentStatus becomes "Paid", and pstatus is set to "1".
        if (!status.equals("7"))
        {
            item.setStatus(status);
        }
        else
        {
            item.setPaymentStatus("Paid");
        }
        if (status.equals("7"))
        {
            setPaymentStatus();
        }

        // Reloads from the server, so the screen shows the server's values and the local changes
        // above are replaced by the response.
        getData();
    }

    /**
     * Called with the helper's error text when a status post fails; it also closes the dialog that
     * updateStatus opened.
     */
    @Override
    public void onFailure(String msg)
    {
        mProgressDialog.dismiss();
        Alerts.toast(context, msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Result of the acceptance notification task. Any non-empty response counts as sent, and an
     * empty one as failed.
     */
    @Override
    public void onCompleted(String response)
    {
        mProgressDialog.dismiss();
        Log.d(TAG, "onCompleted: response = " + response);
        try
        {
            if (response.length() > 0)
            {
                Log.d(TAG, "onCompleted: notification sent successfully");
            }
            else
            {
                Alerts.toast(context, "Failed to send acceptance alert");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "onCompleted: " + e.getMessage());
            Alerts.toast(context, e.getMessage());
        }
    }
    /**
     * Set only by the connection callbacks below; onStop uses it to decide whether to unbind.
     */
    private boolean mBounded;
    /**
     * Stays null until onServiceConnected runs after the bind in onStart.
     */
    private LocationService mService = null;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works because LocationService runs in this process and returns its
            // LocalBinder.
            LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
            mService = binder.getService();
            mBounded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBounded = false;
        }
    };
    private void setButtonState(boolean requestingLocationUpdates)
    {
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only this one preference key triggers the button-state refresh.
        if (key.equals("requesting_locaction_updates"))
        {
            setButtonState(sharedPreferences.getBoolean("requesting_locaction_updates", false));
        }
    }

    /**
     * As a sticky subscriber it gets the last posted location event as soon as onStart registers,
     * delivered on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationListen(SendLocationToActivity event)
    {
        if (event != null)
        {
            String locationText = event.getLocation().getLatitude() + "/" + event.getLocation().getLongitude();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passes the ride's current status to the dashboard as "key_status", or null when no ride
        // was ever loaded.
        startActivity(new Intent(context, DashboardActivity.class).putExtra("key_status", item != null ? item.getStatus() : null).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        Transitions.finishActivity(context);
    }

    /**
     * Toggles the overlay that getData shows while the ride is loading.
     */
    private void showProgress(boolean isShow)
    {
        if (isShow)
        {
            findViewById(R.id.layoutProgress).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.layoutProgress).setVisibility(View.GONE);
        }

    }

    private void setRideStatus(String status)
    {
        // Writes the status string to tracking/<key>/rstatus. The outcome is only logged or shown
        // as a toast, and nothing waits on it.
        FirebaseDatabase.getInstance().getReference().child("tracking/" + key + "/rstatus")
                .setValue(status)
                .addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        Log.d(TAG, "setRideStatus onDataChange: value updated");
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        Log.e(TAG, "setRideStatus onCancelled: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                });
    }

    private void setPaymentStatus()
    {
        // Marks the payment by writing "1" to tracking/<key>/pstatus, with the same log-or-toast
        // handling as setRideStatus.
        FirebaseDatabase.getInstance().getReference().child("tracking/" + key + "/pstatus")
                .setValue("1")
                .addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        Log.d(TAG, "setRideStatus onDataChange: value updated");
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        Log.e(TAG, "setRideStatus onCancelled: " + e.getMessage());
                        Alerts.toast(context, e.getMessage());
                    }
                });
    }

    private void updateUi()
    {
        textId.setText("ID:" + item.getUniqueId());
        // TimeUtils returns an array, and only its first element is shown; requireNonNull throws
        // if it returns null.
        textCreatedDate.setText("Created on " + Objects.requireNonNull(TimeUtils.getFormattedDateTime(item.getCreatedDate()))[0]);
        textRequestedDate.setText("Requested on " + Objects.requireNonNull(TimeUtils.getFormattedDateTime(item.getRequestedDate()))[0]);
        textName.setText(item.getCustomerName());
        textPickUpAddress.setText(item.getPickUpAddress());
        textDropUpAddress.setText(item.getDropUpAddress());
        textPassengers.setText(item.getTotalPassengers());
        textCash.setText("\u20b9" + item.getAmount() + " (" + item.getPaymentStatus() + ")");
        textDistance.setText(item.getDistance() + "KM");
        textDuration.setText(item.getDuration());
        // An empty place string is shown as "Not provided".
        textAddress.setText(item.getPlace().isEmpty() ? "Not provided" : item.getPlace());
        textPhone.setText(item.getCustomerPhone());
        // Maps status strings to screens: "1" pending, "2" canceled, "3" accepted, "4" trip
        // started, "5" on ride, "6" completed. Any other value, including "7" and "8", shows the
        // completed screen.
        switch (item.getStatus())
        {
            case "1":
                showPendingState();
                break;
            case "2":
                showCanceledState();
                break;
            case "3":
                showAcceptedState();
                break;
            case "4":
                showRideInProgress();
                break;
            case "5":
                showOnRideState();
                break;
            case "6":
                // Payment counts as due if paymentStatus, lowercased and without spaces, contains
                // "due", or if it contains "0". For example "Payment Due" becomes "paymentdue" and
                // shows Mark Paid, while "Paid" shows the completed screen.
                if (item.getPaymentStatus().toLowerCase().replace(" ", "").contains("due") || item.getPaymentStatus().contains("0"))
                {
                    showPaymentDueState();
                }
                else
                {
                    showCompletedState();
                }
                break;
            default:
                showCompletedState();
                break;
        }
    }

    /**
     * Each state screen starts by hiding every action button, so only the buttons that state adds
     * stay visible. The call and map buttons are not touched here.
     */
    private void resetButtons()
    {
        btnAccept.setVisibility(View.GONE);
        btnReject.setVisibility(View.GONE);
        btnNavigate.setVisibility(View.GONE);
        btnStartTrip.setVisibility(View.GONE);
        btnMarkPickedUp.setVisibility(View.GONE);
        btnEndTrip.setVisibility(View.GONE);
        btnMarkPaid.setVisibility(View.GONE);
        btnShareLiveLocation.setVisibility(View.GONE);
    }

    private void showPendingState()
    {
        resetButtons();
        textStatus.setText(context.getString(R.string.pending));
        btnAccept.setVisibility(View.VISIBLE);
        btnReject.setVisibility(View.VISIBLE);
    }


    private void showCanceledState()
    {
        resetButtons();
        textStatus.setText(context.getString(R.string.canceled));
        btnNavigate.setVisibility(View.VISIBLE);
    }

    private void showAcceptedState()
    {
        resetButtons();
        textStatus.setText(context.getString(R.string.accepted));
        btnStartTrip.setVisibility(View.VISIBLE);
    }

    private void showTripStartedState()
    {
        resetButtons();
        textStatus.setText(context.getString(R.string.trip_started));
        btnNavigate.setVisibility(View.VISIBLE);
        btnMarkPickedUp.setVisibility(View.VISIBLE);
    }

    /**
     * Status "4" also offers live-location sharing next to navigation and Mark Picked Up.
     */
    private void showRideInProgress()
    {
        resetButtons();
        textStatus.setText(context.getString(R.string.trip_started));
        btnShareLiveLocation.setVisibility(View.VISIBLE);
        btnNavigate.setVisibility(View.VISIBLE);
        btnMarkPickedUp.setVisibility(View.VISIBLE);
    }

    private void showOnRideState()
    {
        resetButtons();
        textStatus.setText(context.getString(R.string.on_ride));
        btnNavigate.setVisibility(View.VISIBLE);
        btnEndTrip.setVisibility(View.VISIBLE);
    }

    private void showCompletedState()
    {
        resetButtons();
        textStatus.setText(context.getString(R.string.completed));
        btnNavigate.setVisibility(View.VISIBLE);
    }

    /**
     * Same as completed, plus the Mark Paid button.
     */
    private void showPaymentDueState()
    {
        showCompletedState();
        btnMarkPaid.setVisibility(View.VISIBLE);

    }


    /**
     * Keeps the previous lat/lng when the service has no fix.
     */
    private void getLocation()
    {
        Location location = mLocationService.getLastBestLocation();
        if (location != null)
        {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());

        }
    }

}
