/*
 * Shows a two-column dashboard of counts loaded from the server and opens a different screen for
 * each tile, chosen by the tile's position and the stored service type. It also tracks the
 * device's current coordinates, which one ride tile needs. onCreate sets up the toolbar, binds
 * views, requests the dashboard, and starts a MyAsyncTask with this activity as its SecondTask.
 * doSecondTask repeats the setup and the request, registers a receiver for new-ride broadcasts and
 * may show a notification permission dialog. Location reads start from onResume and poll every 100
 * ms until a fix with a positive latitude is stored in lat and lng. Pull-to-refresh reloads the
 * dashboard, and onDestroy unregisters the receiver.
 */
package quabelia.city.driver.acts.initial;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.MySalesActivity;
import quabelia.city.driver.acts.PromotionActivity;
import quabelia.city.driver.acts.categorie.CategoriesActivity;
import quabelia.city.driver.acts.coupon.CouponsActivity;
import quabelia.city.driver.acts.deal.DealsActivity;
import quabelia.city.driver.acts.driver.RideDetailsActivity;
import quabelia.city.driver.acts.driver.RidesActivity;
import quabelia.city.driver.acts.payment.AcSummaryActivity;
import quabelia.city.driver.acts.service.AppointmentsActivity;
import quabelia.city.driver.acts.sliders.SlidersActivity;
import quabelia.city.driver.adapters.DashboardAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.fragment.PermissionDialogFragment;
import quabelia.city.driver.models.DashboardItem;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.MyLocationService;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.helper.MyAsyncTask;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener for the swipe layout and as the SecondTask callback for
 * MyAsyncTask, so both entry points call methods on this one instance and share its fields.
 */
public class MyBookingsActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, MyAsyncTask.SecondTask {

    private static final String TAG = MyBookingsActivity.class.getSimpleName();

    /**
     * Held as a field so the request callbacks and click lambdas can pass the activity where a
     * Context is needed; it is the activity itself, not the application context.
     */
    private Context context = this;

    private SwipeRefreshLayout layoutRefresh;
    private RecyclerView listDashboard;

    /**
     * Created in init and null until then, a case that both onResume and doSecondTask test for.
     */
    private MyLocationService myLocationService;
    /**
     * Counts every getCurrentLocation call over the activity's life and is not reset on resume, so
     * the 1,000-read limit applies to the running total, not to each resume.
     */
    private long getLocationAttempt = 0;


    /**
     * Coordinates of the last accepted fix as decimal strings. Both stay null until a fix arrives,
     * and the first tile for service type 3 opens nothing while either is null or empty.
     */
    private String lat;
    private String lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookings);
        // The task gets this activity as its SecondTask; doSecondTask then repeats the init and
        // dashboard request done below.
        new MyAsyncTask(context, this).execute();

        findViewById(R.id.layoutToolbar).setVisibility(View.VISIBLE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.item_my_bookings));
        setSupportActionBar(toolbar);
        // Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        if(getSupportActionBar()!= null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must run before getDashboardData, whose response sets an adapter on listDashboard and
        // whose refresh path uses layoutRefresh.
        init();

        getDashboardData();
    }

    /**
     * Binds the refresh layout and the list and creates the location service. Calling it again, as
     * doSecondTask does, rebinds the same views and replaces myLocationService with a new
     * instance.
     */
    private void init() {
        layoutRefresh = findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(this);
        listDashboard = findViewById(R.id.listDashboard);
        // Two columns, so six tiles fill three rows.
        listDashboard.setLayoutManager(new GridLayoutManager(context, 2));

        myLocationService = new MyLocationService(context);
    }

    /**
     * The swipe spinner is cleared at once because the request runs asynchronously; the
     * layoutProgress overlay from showProgress marks the load in flight instead.
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh: onRefresh called");
        getDashboardData();
        layoutRefresh.setRefreshing(false);
    }

    /* Get dashboard data */
    private void getDashboardData() {
        // With no connection it only shows the no-internet dialog. Otherwise it POSTs the store id
        // and the saved language, and each successful response replaces the list's adapter with a
        // fresh one.
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            // The language code is read from the SharedPref key "Language" and appended as the
            // lancode query parameter, while store_id travels in the form body from getParams.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    BaseURL.URL_DASHBOARD + "?lancode=" + SharedPref.getString(context, "Language"),
                    response -> {
                        // Hidden first, so the overlay clears on every outcome of the parse,
                        // including a JSONException.
                        showProgress(false);
                        Log.d(TAG, "getDashboardData: response = " + response);
                        try {
                            JSONObject respObj = new JSONObject(response);
                            // The server signals success with a boolean under the key "responce".
                            // When it is false, a generic toast is shown and the current list
                            // stays as it was.
                            if (respObj.getBoolean("responce")) {
                                JSONArray dataArr = respObj.getJSONArray("data");
                                // An empty data array shows a toast and leaves any previous
                                // adapter in place.
                                if (dataArr.length() > 0) {
                                    ArrayList<DashboardItem> dashboardItems = new ArrayList<>();
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        JSONObject itemObj = dataArr.getJSONObject(i);
                                        DashboardItem dashboardItem = new DashboardItem();
                                        // title and Count are required. A missing one throws
                                        // JSONException, which aborts the whole list, so no
                                        // adapter is set and the exception message is toasted.
                                        dashboardItem.setTitle(itemObj.getString("title"));
                                        dashboardItem.setCount(itemObj.getString("Count"));
                                        // optString yields an empty string when the key is absent,
                                        // so, for example, an item without action_title gets the
                                        // label "View".
                                        String actionTitle = itemObj.optString("action_title");
                                        dashboardItem.setActionTitle(!actionTitle.isEmpty() ? actionTitle : "View");
                                        // Icons depend only on the item's index from 0 to 5; any
                                        // item at index 6 or above is added without an icon being
                                        // set.
                                        switch (i) {
                                            case 0:
                                                dashboardItem.setIcon(R.drawable.ic_item_orders);
                                                break;
                                            case 1:
                                                dashboardItem.setIcon(R.drawable.ic_item_my_products);
                                                break;
                                            case 2:
                                                dashboardItem.setIcon(R.drawable.ic_item_coupon);
                                                break;
                                            case 3:
                                                dashboardItem.setIcon(R.drawable.ic_item_deals);
                                                break;
                                            case 4:
                                                dashboardItem.setIcon(R.drawable.ic_item_slider);
                                                break;
                                            case 5:
                                                dashboardItem.setIcon(R.drawable.ic_promotion_24dp);
                                                break;
                                        }
                                        dashboardItems.add(dashboardItem);
                                    }
                                    DashboardAdapter dashboardAdapter = new DashboardAdapter(dashboardItems);
                                    listDashboard.setAdapter(dashboardAdapter);
                                    // Clicks map by tile position, matching the icon order above,
                                    // and by the service type read from Storage at click time.
                                    // Types other than "1", "2" and "3" start no screen.
                                    dashboardAdapter.setOnItemClickListener(position -> {
                                            switch (position) {
                                                // For service type 2, positions 0 to 3 open
                                                // AppointmentsActivity with key_status "0", "1", "2"
                                                // and "4". For type 3, positions 0 to 3 open
                                                // RidesActivity with "1", "3", "5" and "6".
                                                case 0:
                                                    switch (Storage.userStore(context).getServiceType()) {
                                                        case "1":
                                                            startActivity(new Intent(context, AppointmentsActivity.class)
                                                                    .putExtra("key_title", dashboardItems.get(position).getTitle()));
                                                            break;
                                                        case "2":
                                                            startActivity(new Intent(context, AppointmentsActivity.class)
                                                                    .putExtra("key_title", dashboardItems.get(position).getTitle())
                                                                    .putExtra("key_status", "0"));
                                                            break;
                                                        case "3":
                                                            // Rides for the first tile need coordinates. Until
                                                            // getCurrentLocation has stored a fix, the tap opens
                                                            // nothing, yet the transition after the switch still
                                                            // runs.
                                                            if (lat!= null && !lat.isEmpty() && lng!= null && !lng.isEmpty()) {
                                                                startActivity(new Intent(context, RidesActivity.class)
                                                                        .putExtra("key_title", dashboardItems.get(position).getTitle())
                                                                        .putExtra("key_status", "1")
                                                                        .putExtra("lat", lat)
                                                                        .putExtra("lng", lng));
                                                            }
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    switch (Storage.userStore(context).getServiceType()) {
                                                        case "1":
                                                            startActivity(new Intent(context, CategoriesActivity.class)
                                                                    .putExtra("require_all", false));
                                                            break;
                                                        case "2":
                                                            startActivity(new Intent(context, AppointmentsActivity.class)
                                                                    .putExtra("key_title", dashboardItems.get(position).getTitle())
                                                                    .putExtra("key_status", "1"));
                                                            break;
                                                        case "3":
                                                            // Unlike position 0, these ride lists are opened
                                                            // without lat and lng, so they do not wait for a
                                                            // location fix.
                                                            startActivity(new Intent(context, RidesActivity.class)
                                                                    .putExtra("key_title", dashboardItems.get(position).getTitle())
                                                                    .putExtra("key_status", "3"));
                                                            break;
                                                    }
                                                    break;
                                                case 2:
                                                    switch (Storage.userStore(context).getServiceType()) {
                                                        case "1":
                                                            startActivity(new Intent(context, CouponsActivity.class));
                                                            break;
                                                        case "2":
                                                            startActivity(new Intent(context, AppointmentsActivity.class)
                                                                    .putExtra("key_title", dashboardItems.get(position).getTitle())
                                                                    .putExtra("key_status", "2"));
                                                            break;
                                                        case "3":
                                                            startActivity(new Intent(context, RidesActivity.class)
                                                                    .putExtra("key_title", dashboardItems.get(position).getTitle())
                                                                    .putExtra("key_status", "5"));
                                                            break;
                                                    }
                                                    break;
                                                case 3:
                                                    switch (Storage.userStore(context).getServiceType()) {
                                                        case "1":
                                                            startActivity(new Intent(context, DealsActivity.class));
                                                            break;
                                                        case "2":
                                                            startActivity(new Intent(context, AppointmentsActivity.class)
                                                                    .putExtra("key_title", dashboardItems.get(position).getTitle())
                                                                    .putExtra("key_status", "4"));
                                                            break;
                                                        case "3":
                                                            startActivity(new Intent(context, RidesActivity.class)
                                                                    .putExtra("key_title", dashboardItems.get(position).getTitle())
                                                                    .putExtra("key_status", "6"));
                                                            break;
                                                    }
                                                    break;
                                                case 4:
                                                    switch (Storage.userStore(context).getServiceType()) {
                                                        case "1":
                                                            startActivity(new Intent(context, SlidersActivity.class));
                                                            break;
                                                        case "2":
                                                            startActivity(new Intent(context, MySalesActivity.class));
                                                            break;
                                                        case "3":
                                                            // For type 3, position 4 opens the same status "6"
                                                            // ride list as position 3.
                                                            startActivity(new Intent(context, RidesActivity.class)
                                                                    .putExtra("key_title", dashboardItems.get(position).getTitle())
                                                                    .putExtra("key_status", "6"));
                                                            break;
                                                    }
                                                    break;
                                                case 5:
                                                    switch (Storage.userStore(context).getServiceType()) {
                                                        case "1":
                                                            startActivity(new Intent(context, PromotionActivity.class)
                                                                    .putExtra("type", "promotion"));
                                                            break;
                                                        case "2":
                                                            // Types 2 and 3 share the account summary screen at
                                                            // position 5.
                                                            startActivity(new Intent(context, AcSummaryActivity.class));
                                                            break;
                                                        case "3":
                                                            startActivity(new Intent(context, AcSummaryActivity.class));
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                        }
                                        // Runs after every click, including positions and types
                                        // that started no screen.
                                        Transitions.startActivity(context);
                                    });
                                } else {
                                    // No dashboard items found error
                                    Alerts.toast(context, "No dashboard item found");
                                }
                            } else {
                                // Something went wrong
                                Alerts.toast(context, "Something went wrong");
                            }
                        } catch (JSONException e) {
                            // Reached for malformed JSON or a missing required key; the raw
                            // exception message is shown to the user.
                            Log.e(TAG, "getDashboardData: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                // Hides the overlay before handing the error to Alerts.handleVolleyError, so a
                // failed request does not leave it visible.
                showProgress(false);
                Alerts.handleVolleyError(error, "getDashboardData", context, true);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(context));
                    Log.d(TAG, "getDashboardData: formData = " + formData);
                    return formData;
                }
            };
            // Queued on the app-wide Volley queue. Volley delivers both callbacks on the main
            // thread, which lets them change views directly.
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    /**
     * Looks up the overlay on each call, so it does not depend on init having run.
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
    protected void onResume() {
        super.onResume();
        // Before init there is no service to connect, so location work is skipped here;
        // doSecondTask then calls onResume again for that case.
        if (myLocationService == null) {
            return;
        }
        myLocationService.connectAPI();
        // The first read waits 500 ms after connectAPI is called, and each resume starts a new
        // chain of reads.
        new Handler(getMainLooper()).postDelayed(() -> getCurrentLocation(false, false), 500);
    }

    /**
     * Each call reads the service's last best location once and, when none is usable, schedules
     * itself again 100 ms later. With a fresh counter, polling lasts at most about 1,000 calls
     * times 100 ms, or 100 seconds. The two flags are not read.
     */
    private void getCurrentLocation(boolean isStatus, boolean status) {
        getLocationAttempt++;
        try {
            // Permission is requested only on Android 6.0 and later, and only when neither fine
            // nor coarse location is granted. The request is asynchronous, so this same call goes
            // on to the read below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request location permissions
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
            }
            // With both the GPS and network providers off, it shows the settings prompt and
            // schedules no retry, so a new read starts only on a later resume.
            if (isLocationEnabled()) {
                try {
                    Location lastBestLocation = myLocationService.getLastBestLocation();
                    // A fix counts only when its latitude is above zero; a null location, or a
                    // latitude of zero or below, takes the retry branch.
                    if (lastBestLocation != null
                            && lastBestLocation.getLatitude() > 0) {
                        double dLat = lastBestLocation.getLatitude();
                        double dLong = lastBestLocation.getLongitude();

                        // The coordinates are stored before geocoding, so they stay set even if
                        // the address lookup below fails.
                        lat = String.valueOf(dLat);
                        Log.d(TAG, "getCurrentLocation: latitude: " + lat);
                        lng = String.valueOf(dLong);
                        Log.d(TAG, "getCurrentLocation: longitude: " + lng);

                        // getAddress returns null when the geocoder throws, and the list can also
                        // be empty. Either makes this line throw, and the inner catch turns that
                        // into a toast with no retry.
                        Address address = getAddress(lastBestLocation).get(0);
                        // The postal code and the address line are only logged.
                        String zipCode = address.getPostalCode();
                        Log.d(TAG, "getCurrentLocation: zipCode = " + zipCode);
                        String strAddress = address.getAddressLine(0);
                        Log.d(TAG, "getCurrentLocation: strAddress: " + strAddress);

                    } else {
                        Log.e(TAG, "getCurrentLocation: no last best location");
                        // Example: calls 1 to 999 without a usable fix reschedule, while the
                        // 1,000th call stops polling and shows the manual PIN Code message,
                        // because the counter is raised before this test.
                        if (getLocationAttempt < 1_000) {
                            new Handler(getMainLooper()).postDelayed(() -> getCurrentLocation(false, false), 100);
                        } else {
                            Log.e(TAG, "getCurrentLocation: Failed to get location");
                            Alerts.toastLong(context, "Failed to get your location, please enter your PIN Code manually.");
                        }
                    }
                } catch (Exception e) {
                    // Covers errors from the location service, the geocoder lookup and the address
                    // fields; polling stops here as well.
                    Log.e(TAG, "getCurrentLocation: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            } else {
                showEnableLocationAlert();
            }
        } catch (Exception e) {
            // Catches failures outside the inner read, such as from the permission check. It shows
            // the message in a dialog with one button that closes it.
            Log.e(TAG, "getCurrentLocation: " + e.getMessage());
            new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setMessage(e.getMessage())
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.cancel();
                    })
                    .show();
        }
    }

    /**
     * True when either provider reports enabled. If there is no LocationManager, or the GPS check
     * throws, the result is false; if only the network check throws after GPS reported true, the
     * result is true.
     */
    public boolean isLocationEnabled() {
        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        if (locationManager != null) {
            try {
                isGPSEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                isNetworkEnabled = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                // The error is shown as a long toast, and each flag keeps whatever value it had
                // before the throw.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // return boolean or gps and network provider status
        return isGPSEnabled || isNetworkEnabled;
    }

    /**
     * Yes opens the system location settings, and no just closes the dialog. Location is read
     * again only through the onResume that follows on return.
     */
    private void showEnableLocationAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Please activate location")
                .setMessage("Click ok to goto settings else exit.")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.cancel();
                })
                .show();
    }

    /**
     * Asks the platform Geocoder for at most one address at the given point, in the default
     * locale. On any exception it logs and returns null, so callers must handle null as well as an
     * empty list.
     */
    public List<Address> getAddress(Location loc) {
        List<Address> listAddresses = null;
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            listAddresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
        } catch (Exception e) {
            Log.e("NewEntryActivity", e.toString());
        }
        return listAddresses;
    }

    
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Maps the toolbar up arrow to the back action; the superclass result is still returned
        // for every item.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /* Start of new ride request listener */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Opens the ride details screen for the ride_id carried by the broadcast. A broadcast
            // without that extra still opens the screen, passing a null id.
            if(intent != null) {
                String rideId = intent.getStringExtra("ride_id");
                startActivity(new Intent(MyBookingsActivity.this, RideDetailsActivity.class)
                        .putExtra("ride_id", rideId));
                Transitions.startActivity(MyBookingsActivity.this);
            }
        }
    };

    /**
     * Besides repeating onCreate's init and dashboard request, this starts the new-ride listener
     * and checks notification importance.
     */
    @Override
    public void doSecondTask() {
        // A screen resumed before init skipped its location work (see onResume)
        boolean resumedWithoutInit = myLocationService == null;
        init();
        getDashboardData();
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it. Older versions use the two-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, new IntentFilter(Const.ReceiverAction.NEW_RIDE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter(Const.ReceiverAction.NEW_RIDE));
        }

        // Show the permission dialog when notifications are not allowed to make sound
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean issueFound = false;
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Example: IMPORTANCE_NONE, MIN and LOW fall in the checked range and show the dialog,
            // while DEFAULT and HIGH do not. UNSPECIFIED, which is below NONE, does not show it
            // either.
            int importance = notificationManager.getImportance();
            if (importance < NotificationManager.IMPORTANCE_DEFAULT
                    && importance >= NotificationManager.IMPORTANCE_NONE) {
                issueFound = true;
            }
            if (issueFound) {
                PermissionDialogFragment dialogFragment = PermissionDialogFragment.getInstance();
                // Not cancelable, so a back press or a touch outside does not dismiss it.
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
            }
        }

        // Calling onResume directly then reconnects the location service and schedules another
        // location read 500 ms later; a screen that resumed with it already has both.
        if (resumedWithoutInit) {
            onStart();
            onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in doSecondTask, the only place this receiver is registered.
        super.onDestroy();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered: the activity went before doSecondTask ran.
        }
    }

}
