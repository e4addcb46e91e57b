/*
 * Lists rides for one status and drives their status changes. onResume posts store_id and
 * key_status to fetch the list. A row action goes from updateStatus through sendStatus to
 * RideApiHelper, which calls back onSuccess or onFailure. The ride acted on is kept in a field
 * between the request and the callback. onSuccess then sends the acceptance push, starts or stops
 * LocationService updates, writes the tracking node and reloads. LocationService is bound from
 * onStart to onStop, and onSuccess calls it directly.
 */
package quabelia.city.driver.acts.driver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.bg_tasks.SendNotification;
import quabelia.city.driver.adapters.driver.RideAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.listener.OnRideStatusUpdateListener;
import quabelia.city.driver.listener.OnTaskCompletedListener;
import quabelia.city.driver.models.Ride;
import quabelia.city.driver.services.LocationService;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.ProgressDialog;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.helper.RideApiHelper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's rides in one status (extra key_status; "1" lists the requests offered to the
 * driver, with the driver's position in extras lat and lng). A row's buttons change the ride's
 * status as RideDetailsActivity does, then the list reloads; a tap on a row opens its details.
 */
public class RidesActivity extends AppCompatActivity implements OnRideStatusUpdateListener, OnTaskCompletedListener {

    private static final String TAG = RidesActivity.class.getSimpleName();
    private Context context = this;
    private final ArrayList<Ride> rides = new ArrayList<>();
    private RideAdapter rideAdapter;
    private RideApiHelper mRideApiHelper;
    private ProgressDialog mProgressDialog;
    private LocationService mService;
    /**
     * The ride whose status change is in flight. updateStatus sets it and onSuccess reads it to
     * build the tracking key and the push.
     */
    private Ride ride;
    /**
     * keyStatus is sent as the "status" filter of every fetch. lat and lng are passed on to each
     * status update and are null when the extras are absent.
     */
    private String keyStatus, lat, lng;

    /**
     * mService stays null until the binding connects and becomes null again on disconnect.
     * onSuccess relies on it for statuses "4" and "5".
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((LocationService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rides);
        keyStatus = getIntent().getStringExtra("key_status");
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("key_title"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mRideApiHelper = new RideApiHelper(context);
        // This activity receives onSuccess/onFailure for the updates sent through sendStatus.
        mRideApiHelper.setOnRideStatusUpdateListener(this);
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(getString(R.string.updating));
        mProgressDialog.setCancelable(false);

        RecyclerView listItems = findViewById(R.id.listItems);
        listItems.setLayoutManager(new LinearLayoutManager(context));
        // The adapter shares the rides list, so clearing and refilling it and then calling
        // notifyDataSetChanged redraws the rows.
        rideAdapter = new RideAdapter(rides);
        // RideAdapter hands its listeners the row's position.
        rideAdapter.setOnRideStatusChangedListener(this::updateStatus);
        // The arrival alert uses the three-argument update. It shows no confirmation or progress
        // dialog and leaves the ride field unchanged.
        rideAdapter.setArrivalAlertListener(position -> {
            if (NetworkUtils.isConnected(context)) {
                mRideApiHelper.updateStatus(rides.get(position), lat, lng);
            } else {
                Alerts.dialogNoInternet(context);
            }
        });
        rideAdapter.setOnItemClickListener(position -> {
            startActivity(new Intent(context, RideDetailsActivity.class).putExtra("ride_id", rides.get(position).getId()));
            Transitions.startActivity(context);
        });
        listItems.setAdapter(rideAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts LocationService if it is not running. The binding is released in
        // onStop.
        bindService(new Intent(context, LocationService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched on every resume, so returning from RideDetailsActivity shows the
        // current statuses.
        getRides();
    }

    @Override
    protected void onStop() {
        unbindService(mServiceConnection);
        super.onStop();
    }

    private void getRides() {
        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
            return;
        }
        showProgress(true);
        // The server answers JSON with a boolean "status", a "result" array on success and a
        // "message" otherwise.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_RIDES, response -> {
            showProgress(false);
            Log.d(TAG, "getRides: response = " + response);
            try {
                JSONObject object = new JSONObject(response);
                // The list is cleared before the flag is checked. A false status therefore leaves
                // it empty, and the no-data text shows beside the server's message.
                rides.clear();
                if (object.getBoolean("status")) {
                    JSONArray result = object.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        // Each result element is mapped to a Ride by Gson through its JSON string.
                        rides.add(new Gson().fromJson(result.getJSONObject(i).toString(), Ride.class));
                    }
                } else {
                    Alerts.toast(context, object.getString("message"));
                }
                rideAdapter.notifyDataSetChanged();
                findViewById(R.id.textNoData).setVisibility(rides.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                Log.e(TAG, "getRides: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }
        }, error -> {
            showProgress(false);
            Alerts.handleVolleyError(error, "getRides", context);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                formData.put("status", keyStatus);
                return formData;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Every change but the OTP-checked pick-up ("5") is confirmed first, and needs the customer's
     * device id, to which an accepted ride is announced.
     */
    private void updateStatus(int position, String status) {
        // The ride is stored before the connectivity check, so it is set even when nothing is
        // sent.
        ride = rides.get(position);
        if (!NetworkUtils.isConnected(context)) {
            Alerts.dialogNoInternet(context);
        } else if (status.equals("5")) {
            sendStatus(status);
        } else {
            new AlertDialog.Builder(context).setMessage("Do you really want to perform this action?")
                    .setPositiveButton("Yes", (dialogInterface, which) -> {
                        // An empty or null token stops the change after the user confirms. No
                        // request is sent.
                        if (ride.getFcmToken() != null && !ride.getFcmToken().isEmpty()) {
                            sendStatus(status);
                        } else {
                            Alerts.toast(context, "Customer device id is not found");
                        }
                    })
                    .setNegativeButton("No", (dialogInterface, which) -> dialogInterface.dismiss())
                    .show();
        }
    }

    private void sendStatus(String status) {
        // The dialog is not cancelable and stays up until onSuccess or onFailure dismisses it.
        mProgressDialog.show();
        mRideApiHelper.updateStatus(ride, status, lat, lng);
    }

    @Override
    public void onSuccess(String status) {
        mProgressDialog.dismiss();
        // The key joins the ride's user id and the store id as strings, e.g. user "12" and store
        // "3" give "123".
        String key = ride.getUserId() + Storage.userStoreId(context);
        // Status "3" announces acceptance by push, "4" saves the key and starts location updates,
        // and "5" stops them. The tracking write then sets pstatus to "1" for status "7", or
        // rstatus to the status itself otherwise, e.g. "4" writes tracking/123/rstatus = "4".
        if (status.equals("3")) {
            // A new task is made per send because an AsyncTask instance can execute only once.
            SendNotification sendNotification = new SendNotification();
            sendNotification.onTaskCompletedListener = this;
            mRideApiHelper.sendNotification(ride, lat, lng, sendNotification);
        } else if (status.equals("4")) {
            new Prefs(context).saveTrackingKey(key);
            mService.requestLocationUpdates(key, ride.getId());
        } else if (status.equals("5")) {
            mService.removeLocationUpdates();
        }
        // The customer's app follows the ride status and the payment under tracking/<key>.
        FirebaseDatabase.getInstance().getReference()
                .child("tracking/" + key + (status.equals("7") ? "/pstatus" : "/rstatus"))
                .setValue(status.equals("7") ? "1" : status);
        // The list is fetched again for keyStatus so the changed row reflects the server.
        getRides();
    }

    @Override
    public void onFailure(String msg) {
        mProgressDialog.dismiss();
        Alerts.toast(context, msg);
    }

    @Override
    public void onCompleted(String response) {
        Log.d(TAG, "onCompleted: response = " + response);
        // SendNotification yields "" on any failure. A non-empty answer is only logged.
        if (response.isEmpty()) {
            Alerts.toast(context, "Failed to send acceptance alert");
        }
    }

    private void showProgress(boolean visible) {
        findViewById(R.id.layoutProgress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
