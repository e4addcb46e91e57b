/*
 * Runs the partner home screen: drawer shortcuts to other screens, an online switch, a KYC badge,
 * a business card and an in-app update prompt. onCreate registers the connectivity receiver,
 * reopens a ride dialog from the launch intent or Prefs, handles the overlay and
 * background-location permissions and starts MyAsyncTask. Its doSecondTask callback runs init,
 * then the onStart and onResume bodies that returned early while myLocationService was null. A
 * switch toggle goes through getCurrentLocation, which fills lat and lng, to changeOnlineStatus,
 * which posts the status and on success saves it and starts or stops the services. switchDefault
 * keeps programmatic switch changes from sending requests.
 */
package quabelia.city.driver.acts.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.CommonActivity;
import quabelia.city.driver.acts.CustomersActivity;
import quabelia.city.driver.acts.LanguageSettingsActivity;
import quabelia.city.driver.acts.MySalesActivity;
import quabelia.city.driver.acts.MyServicesActivity;
import quabelia.city.driver.acts.NotificationActivity;
import quabelia.city.driver.acts.PromotionActivity;
import quabelia.city.driver.acts.ReportsActivity;
import quabelia.city.driver.acts.RulesActivity;
import quabelia.city.driver.acts.SettingsActivity;
import quabelia.city.driver.acts.ShareAppActivity;
import quabelia.city.driver.acts.categorie.CategoriesActivity;
import quabelia.city.driver.acts.categorie.MyCategoriesActivity;
import quabelia.city.driver.acts.coupon.CouponsActivity;
import quabelia.city.driver.acts.deal.DealsActivity;
import quabelia.city.driver.acts.driver.RidesActivity;
import quabelia.city.driver.acts.initial.MyBookingsActivity;
import quabelia.city.driver.acts.initial.PaymentInfoActivity;
import quabelia.city.driver.acts.initial.VehicleInfoActivity;
import quabelia.city.driver.acts.payment.AcSummaryActivity;
import quabelia.city.driver.acts.payment.RazorPayActivity;
import quabelia.city.driver.acts.products.AddProductActivity;
import quabelia.city.driver.acts.products.ScanNAddActivity;
import quabelia.city.driver.acts.service.AppointmentsActivity;
import quabelia.city.driver.acts.sliders.SlidersActivity;
import quabelia.city.driver.acts.stock.StockPurchaseActivity;
import quabelia.city.driver.acts.stock.StockSellActivity;
import quabelia.city.driver.acts.user.DriverKycActivity;
import quabelia.city.driver.acts.user.KycActivity;
import quabelia.city.driver.acts.user.ProfileActivity;
import quabelia.city.driver.adapters.DashboardAdapter;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.fragment.NewRideFragment;
import quabelia.city.driver.fragment.PermissionDialogFragment;
import quabelia.city.driver.fragment.RideDetailsFragment;
import quabelia.city.driver.models.DashboardItem;
import quabelia.city.driver.models.Kyc;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.network_utils.NoInternetConnection;
import quabelia.city.driver.services.LocationService;
import quabelia.city.driver.services.LocationServiceNew;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.ConnectivityReceiver;
import quabelia.city.driver.utils.FileUtils;
import quabelia.city.driver.utils.MyLocationService;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Prefs;
import quabelia.city.driver.utils.ProgressDialog;
import quabelia.city.driver.utils.SessionManagement;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.TimeUtils;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.WhatsApp;
import quabelia.city.driver.utils.helper.FloatingWidgetService;
import quabelia.city.driver.utils.helper.MyAsyncTask;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener,
        SwipeRefreshLayout.OnRefreshListener,
        InstallStateUpdatedListener,
        MyAsyncTask.SecondTask {

    /**
     * Request code handed to startUpdateFlowForResult in checkForAppUpdateAvailability. The
     * progress of the flexible download reaches this activity through onStateUpdate, the
     * InstallStateUpdatedListener registered on mAppUpdateManager in init, not through
     * onActivityResult.
     */
    private static final int RC_APP_UPDATE = 1;

    private final static String TAG = DashboardActivity.class.getSimpleName();
    /**
     * The activity itself, kept as a field so lambdas, Volley callbacks and dialog listeners can
     * pass one Context to the Storage, Alerts, Prefs and Transitions helpers without writing
     * DashboardActivity.this each time.
     */
    private Context context = DashboardActivity.this;
    private DrawerLayout drawerLayout;
    private RecyclerView listDashboard;
    private RelativeLayout layoutTopLayer;
    private SwipeRefreshLayout layoutRefresh;
    private CircleImageView imgProfile;
    private TextView textName, textStoreCode, textKyc;
    private ImageView imgKyc;
    private LinearLayout layoutKyc;
    private AppUpdateManager mAppUpdateManager;
    /**
     * Created only in init, which runs from doSecondTask after MyAsyncTask calls back. Until then
     * it is null, and onStart, onResume and onStop each return early on that check. That is why
     * doSecondTask calls onStart and onResume itself once init has run.
     */
    private MyLocationService myLocationService;
    private SessionManagement sessionManagement;
    LottieAnimationView animationView;
    private TextView textAnimation;
    private SwitchMaterial switchOnline;
    /**
     * Starts true so the switch listener ignores the programmatic setChecked in setNavHeaderData.
     * That method sets it to false right after applying the stored online flag. From then on every
     * change of the switch goes through getCurrentLocation and a server request, except that
     * changeOnlineStatus sets it back on a failure in the same way.
     */
    private boolean switchDefault = true;
    /**
     * Latitude and longitude as decimal strings, written only by getCurrentLocation when it gets a
     * fix with a positive latitude. They stay null until then. changeOnlineStatus sends them as
     * locationx and locationy, which is why it is only reached through getCurrentLocation after
     * they are set.
     */
    private String lat;
    private String lng;
    private NewRideFragment mNewRideFragment;
    /**
     * Counts every call of getCurrentLocation for the life of the activity, including its own
     * retries and each lookup from onResume. Nothing resets it, so the limit of 1000 in the retry
     * branch applies to the total over all lookups, not to each lookup on its own.
     */
    private long getLocationAttempt = 0;
    /**
     * Request code for the background location permission asked for in onCreate on Android 10 and
     * up.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;// permission code
    /**
     * Request code for the overlay settings screen that requestOverlayPermission opens with
     * startActivityForResult below Android 11; onActivityResult matches on it. It holds the same
     * value as LOCATION_PERMISSION_REQUEST_CODE, but that one travels the separate
     * permission-result path, so the two do not meet.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 100;// permission code
    RideDetailsFragment rideDetailsFragment = new RideDetailsFragment();


    private LocationService mService = null;

    private boolean mBounded = false;
    /**
     * One instance, so that the unregisterReceiver call in onDestroy gets the same object that
     * registerReceiver got in onCreate; a different instance would not match the registration.
     */
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity inflates anything, so every string, layout
        // and resource this screen loads resolves in the locale that LocaleChanger has stored, not
        // in the device default.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    /**
     * Binding callbacks for LocationService: on connect, the LocalBinder gives back the running
     * service instance and mBounded turns true. When the system reports that the service went
     * away, both fields are reset to null and false.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Get the LocationService instance from the binder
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
    private boolean isActivityRunning(final Class<?> activityClass) {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            final ComponentName componentName = tasks.get(0).topActivity;
            return componentName.getClassName().equals(activityClass.getName());
        }
        return false;
    }
    BroadcastReceiver chargingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG,"chargingReceiver");

            if (intent.getAction() != null) {

                switch (intent.getAction()) {
                    case Intent.ACTION_POWER_CONNECTED:

                        Toast.makeText(context, "Device is charging", Toast.LENGTH_SHORT).show();
                        if(isActivityRunning(DashboardActivity.class)){
                            new Handler(Looper.getMainLooper()).post(() -> {
                                RideDetailsFragment rideDetailsFragment = new RideDetailsFragment();
                                Bundle args = new Bundle();
                                args.putString("ride_id", "992");
                                rideDetailsFragment.setArguments(args);
                                rideDetailsFragment.setCancelable(false);

                                rideDetailsFragment.show(getSupportFragmentManager(), "RideDetailsFragment");
                            });
                        }else {
                            Intent launchIntent = new Intent(context, DashboardActivity.class);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            launchIntent.putExtra("show_fragment", true);
                            launchIntent.putExtra("ride_id", "992");
                            context.startActivity(launchIntent);
                        }

                        Log.e(TAG,"launchIntent");

                        break;
                    case Intent.ACTION_POWER_DISCONNECTED:
                        Toast.makeText(context, "Device is not charging", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This method will be called if the activity is already running
        // and a new intent is received
        Log.e(TAG,"onNewIntent");
        // Reached instead of onCreate when an intent arrives while this activity already exists.
        // It reads the same show_fragment and ride_id extras as onCreate; the flag without a ride
        // id shows nothing.
        if (intent.getBooleanExtra("show_fragment", false)) {
            String rideId = intent.getStringExtra("ride_id");
            if (rideId != null) {
                showRideDetailsFragment(rideId);
            }
        }
    }

    // Shows the ride details dialog for the given ride
    private void showRideDetailsFragment(String rideId) {
        // Each call builds a new dialog with the tag RideDetailsFragment and does not look for one
        // already showing, so the callers (onCreate, onNewIntent, onRefresh) decide when it
        // appears. setCancelable(false) means back presses and outside taps do not close it; only
        // the fragment itself can dismiss it.
        Log.e(TAG,"showRideDetailsFragment");
        RideDetailsFragment rideDetailsFragment = new RideDetailsFragment();
        Bundle args = new Bundle();
        args.putString("ride_id", rideId);
        rideDetailsFragment.setArguments(args);
        rideDetailsFragment.setCancelable(false);

        rideDetailsFragment.show(getSupportFragmentManager(), "RideDetailsFragment");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns early until init has created myLocationService. The first real run of this body
        // comes from doSecondTask; later resumes from the system run it directly.
        if(myLocationService==null) return;
        setNavHeaderData();
        checkForAppUpdateAvailability();
        // Only a stored status of "2", shown as verified in setKycStatus, skips the server call.
        // Pending, resubmit or not-verified statuses are fetched again on every resume so the
        // badge catches up.
        if (!Storage.kycStatus(context).equals("2")) {
            getKycDetails();
        }
        myLocationService.connectAPI();

        // The location read runs half a second after connectAPI is called. Because isStatus is
        // false, this lookup only refreshes lat and lng and never sends an online status, whatever
        // the switch shows.
        new Handler(getMainLooper()).postDelayed(()->{
            getCurrentLocation(false, false);
        },500);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(myLocationService==null) return;
        // Same null guard as onResume. connectAPI is called here and again in onResume, so both
        // the start and the resume path ask the location helper to connect.
        myLocationService.connectAPI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(myLocationService==null) return;
        // Stops the location helper's updates while the screen is hidden; onStart and onResume
        // call connectAPI again on return.
        myLocationService.stopLocationUpdates();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Losing the connection opens NoInternetConnection (onNetworkConnectionChanged).
        ConnectivityReceiver.connectivityReceiverListener = this;
        // Registered for the whole life of the activity, not only while it is visible, and removed
        // in onDestroy. A lost connection therefore opens NoInternetConnection even while this
        // screen is in the background.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


        // Check for the "show_fragment" flag in the intent
        Intent intent = getIntent();
        // Holds the ride the launch intent showed, so the Prefs check below does not open a second
        // dialog for the same ride. Example: intent ride_id "7" with saved current ride "7" shows
        // one dialog; with saved ride "8" it shows two, one for each ride.
        String shownRideId = null;
        // Check if the activity is started with the "show_fragment" flag
        // A recreated dashboard gets its ride dialog back from the saved state, so the launch
        // intent (which keeps its extras) and the saved ride are read on a new one only.
        if (savedInstanceState == null && intent != null) {
            boolean showFragment = intent.getBooleanExtra("show_fragment", false);
            String rideId = intent.getStringExtra("ride_id");
            // Log the values
            Log.d("DashboardActivity", "onCreate - show_fragment: " + showFragment + ", ride_id: " + rideId);
            if (showFragment && rideId != null) {
                showRideDetailsFragment(rideId);
                shownRideId = rideId;
            }
        }


        // With an ongoing ride saved in Prefs the ride dialog is shown as well, unless the intent
        // above has just shown that same ride.
        String currentRideID = new Prefs(context).getCurrentRideId();
        // TextUtils.isEmpty treats both a null and an empty saved ride id as no ongoing ride.
        if(savedInstanceState == null && !TextUtils.isEmpty(currentRideID) && !currentRideID.equals(shownRideId)){
            RideDetailsFragment rideDetailsFragment = new RideDetailsFragment();
            Bundle args = new Bundle();
            args.putString("ride_id", currentRideID);
            rideDetailsFragment.setArguments(args);
            rideDetailsFragment.setCancelable(false);
            rideDetailsFragment.show(getSupportFragmentManager(), "RideDetailsFragment");
        }


        // The rest of the setup continues in doSecondTask, which MyAsyncTask calls back. Until
        // then init has not run, so switchOnline, layoutTopLayer, drawerLayout, mAppUpdateManager
        // and myLocationService are still null.
        new MyAsyncTask(context, this).execute();

        //  Set the callback for the activity result.
        overlayPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The launcher result carries no grant flag for overlays, so the callback asks
                    // Settings.canDrawOverlays again. Below Android 6 the block is skipped, and
                    // the same check is used in checkOverlayPermission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(DashboardActivity.this)) {
                            // Permission granted, proceed with your widget logic here
                            startFloatingWidgetService();
                        } else {
                            Toast.makeText(DashboardActivity.this, "Overlay permission denied!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        // Runs after the launcher is assigned, since requestOverlayPermission launches it on
        // Android 11 and up. registerForActivityResult has to be called before the activity
        // reaches STARTED, which is why it sits in onCreate and not in doSecondTask.
        checkOverlayPermission();


        // Background location became its own runtime permission in Android 10 (Q); on older
        // versions the foreground location grant covers it, so nothing is asked for there. This
        // request is made whether or not foreground location is held yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Check if permission is granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Assigned in onCreate and used only by requestOverlayPermission on Android 11 and up; older
     * versions use startActivityForResult.
     */
    private ActivityResultLauncher<Intent> overlayPermissionLauncher;
    @Override
    public void doSecondTask() {
        // init must run first: it creates myLocationService and mAppUpdateManager and finds the
        // view fields that checkForAppUpdateAvailability, setNavHeaderData and the onResume body
        // use.
        init();
        prepareBusinessCard();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = notificationManager.getImportance();
            // getImportance gives the app-wide notification importance. Values from
            // IMPORTANCE_NONE up to below IMPORTANCE_DEFAULT (none, min, low) count as disabled.
            // Example: LOW is 2, and 2 >= 0 && 2 < 3 is true, so the permission dialog opens.
            // IMPORTANCE_UNSPECIFIED is negative and counts as enabled.
            boolean isNotificationEnabled = !(importance >= NotificationManager.IMPORTANCE_NONE && importance < NotificationManager.IMPORTANCE_DEFAULT);
            if (!isNotificationEnabled) {
                // Non-cancelable, so it stays on screen until the fragment closes itself.
                PermissionDialogFragment permissionDialogFragment = PermissionDialogFragment.getInstance();
                permissionDialogFragment.setCancelable(false);
                permissionDialogFragment.show(getSupportFragmentManager(), permissionDialogFragment.getTag());
            }
        }
        checkForAppUpdateAvailability();
        // The system already called onStart and onResume while myLocationService was null, so both
        // returned early. Calling them here runs their bodies now that init has set everything up:
        // connectAPI, the nav header, the update check, the KYC fetch and the delayed location
        // read.
        onStart();
        onResume();
    }


    private void init() {
        SharedPreferences sharedPreferences = getSharedPreferences("lan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        myLocationService = new MyLocationService(context);
        // clear wipes every key in the "lan" file before "english" is written, so any other value
        // stored there is dropped each time init runs.
        editor.clear();
        editor.putString("language", "english");
        editor.apply();
        // apply already queues the edits; commit then writes the same edits synchronously, so the
        // file is on disk before init continues.
        editor.commit();
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        // The listener stays registered until onStateUpdate sees INSTALLED and removes it.
        mAppUpdateManager.registerListener(this);
        layoutTopLayer = findViewById(R.id.layoutTopLayer);
        // Starts hidden; onBackPressed checks whether this layer is shown before it finishes the
        // activity.
        showTopLayer(false);
        ((TextView) findViewById(R.id.textVersion)).setText("V 2.0.0 (Build 12)");
        sessionManagement = new SessionManagement(context);
        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.btnHamburger).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        imgProfile = findViewById(R.id.imgProfile);
        textName = findViewById(R.id.textName);
        textStoreCode = findViewById(R.id.textStoreCode);
        layoutKyc = findViewById(R.id.layoutKyc);
        textKyc = findViewById(R.id.textKyc);
        imgKyc = findViewById(R.id.imgKyc);
        animationView = findViewById(R.id.animation_view);
        animationView.setSpeed(0.5f);
        textAnimation = findViewById(R.id.text_below_animation2);
        switchOnline = findViewById(R.id.switchOnline);
        // A user toggle sends nothing right away: getCurrentLocation first needs a fix, then calls
        // changeOnlineStatus with the new checked value. If the server refuses, changeOnlineStatus
        // sets the switch back.
        switchOnline.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (!switchDefault)
                getCurrentLocation(true, checked);
        });

        // On every init both services follow the stored online flag: they are started when the
        // store is online and stopped when it is offline. Stopping a service that is not running
        // has no effect.
        Intent locationServiceIntent = new Intent(this, LocationServiceNew.class);
        Intent floatingServiceIntent = new Intent(this, FloatingWidgetService.class);


        if(!Storage.userStore(context).isOnline()) {
            animationView.setAnimation(R.raw.offline_anim);
            animationView.playAnimation();
            animationView.setSpeed(0.5f);
            textAnimation.setText("Go online to start earning.");
            stopService(locationServiceIntent);
            stopService(floatingServiceIntent);
        }else{
            animationView.setAnimation(R.raw.online_anim);
            animationView.playAnimation();
            animationView.setSpeed(1f);
            textAnimation.setText("Congratulations you are online now.");
            startService(locationServiceIntent);
            startService(floatingServiceIntent);
        }


        listDashboard = findViewById(R.id.listDashboard);
        // Two-column grid for the dashboard tiles.
        listDashboard.setLayoutManager(new GridLayoutManager(context, 2));
        layoutRefresh = findViewById(R.id.layoutRefresh);
        layoutRefresh.setOnRefreshListener(this);
        // The service type decides which entries stay visible. "1" hides the vehicle button and
        // the services layout. "2" hides the product, scanner, vehicle, categories and settings
        // entries and shows services. "3" hides the product, scanner, sales, customers, divider,
        // categories, settings and services entries. Any other value leaves the layout as
        // inflated.
        switch (Storage.userStore(context).getServiceType()) {
            case "1":
                findViewById(R.id.btnManageVehicle).setVisibility(View.GONE);
                findViewById(R.id.layoutMyServices).setVisibility(View.GONE);
                break;
            case "2":
                findViewById(R.id.btnAddProduct).setVisibility(View.GONE);
                findViewById(R.id.btnAddProductUsingScanner).setVisibility(View.GONE);
                findViewById(R.id.btnManageVehicle).setVisibility(View.GONE);
                findViewById(R.id.layoutMyCategories).setVisibility(View.GONE);
                findViewById(R.id.layoutSettings).setVisibility(View.GONE);
                findViewById(R.id.layoutMyServices).setVisibility(View.VISIBLE);
                break;
            case "3":// Driver
                findViewById(R.id.btnAddProduct).setVisibility(View.GONE);
                findViewById(R.id.btnAddProductUsingScanner).setVisibility(View.GONE);
                findViewById(R.id.btnMySales).setVisibility(View.GONE);
                findViewById(R.id.btnMyCustomers).setVisibility(View.GONE);
                findViewById(R.id.divider1).setVisibility(View.GONE);
                findViewById(R.id.layoutMyCategories).setVisibility(View.GONE);
                findViewById(R.id.layoutSettings).setVisibility(View.GONE);
                findViewById(R.id.layoutMyServices).setVisibility(View.GONE);
                break;
        }

        // Any user status other than "1" opens the activation dialog. It cannot be cancelled, and
        // its close button finishes this activity.
        if (!Storage.userStore(context).getUserStatus().equals("1")) {
            showActivationAlert();
        }
    }

    private void stopFloatingWidgetService() {
        stopService(new Intent(this, LocationService.class));
    }
        private void checkOverlayPermission() {
            // Below Android 6 overlays need no runtime grant and canDrawOverlays does not exist,
            // so on those versions nothing is requested and startFloatingWidgetService is not
            // called from here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // Permission is not granted, request it
                    requestOverlayPermission();
                } else {
                    // Permission granted, proceed with your widget logic here
                    startFloatingWidgetService();
                }
            }
        }

    // Request the system alert window permission
    private void requestOverlayPermission() {
        // Both branches open the same per-package overlay settings screen. Android 11 and up goes
        // through the registered launcher; older versions use startActivityForResult, whose result
        // comes back in onActivityResult with OVERLAY_PERMISSION_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            overlayPermissionLauncher.launch(intent);
        } else {
            // Navigate to the overlay permission settings page directly (for devices < Android 11)
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }

    // Handle permission result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay settings screen returns no useful result code, so only the request code is
        // matched and the grant is read again from canDrawOverlays.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                // Permission granted by the user, proceed with your widget logic here
                startFloatingWidgetService();
            } else {
                // Permission denied by the user
                Toast.makeText(this, "Overlay permission denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Starts the location service while the store is online
    private void startFloatingWidgetService() {

        // Starts nothing while the stored store is offline. From Android 8 (O) on,
        // startForegroundService lets the service start from here, but the service must then call
        // startForeground within a few seconds or the system stops it.
        if(Storage.userStore(context).isOnline()){
            Intent intent = new Intent(this, LocationServiceNew.class);

            // Start as a foreground service where required
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

    }




    /**
     * Sends the online flag together with the last known position. It is only called from
     * getCurrentLocation after lat and lng are set, so locationx and locationy are not null here.
     * Local state and the services change only on status true. On a false status, unparsable JSON
     * or a network error, the switch is set back to !isChecked, with switchDefault set so that this
     * sends nothing.
     */
    private void changeOnlineStatus(boolean isChecked) {
        // Dismissed first thing in both the success and the error callback, so it never outlives
        // the request.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Updating...");
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_ONLINE_STATUS, response -> {
            pd.dismiss();
            Log.d(TAG, "changeOnlineStatus: response = " + response);
            try {
                JSONObject respObj = new JSONObject(response);
                if (respObj.getBoolean("status")) {
                    Store store = Storage.userStore(context);
                    store.setOnline(isChecked);
                    Storage.saveUserStore(context, store);
                    // Normally the switch already shows isChecked, because getCurrentLocation
                    // checks that before sending. CompoundButton.setChecked then finds no change
                    // and does not call the listener again.
                    switchOnline.setChecked(isChecked);
                    Alerts.toast(context, "Updated");

                    Intent locationServiceIntent = new Intent(this, LocationServiceNew.class);
                    Intent floatingServiceIntent = new Intent(this, FloatingWidgetService.class);
                    if (isChecked) {
                        animationView.setAnimation(R.raw.online_anim);
                        animationView.playAnimation();
                        animationView.setSpeed(1f);
                        textAnimation.setText("Congratulations you are online now.");

                        startService(locationServiceIntent);
                        startService(floatingServiceIntent);
                    } else {
                        animationView.setAnimation(R.raw.offline_anim);
                        animationView.playAnimation();
                        animationView.setSpeed(0.5f);
                        textAnimation.setText("Go online to start earning.");
                        // Stop the location and floating widget services.

                        stopService(locationServiceIntent);
                        stopService(floatingServiceIntent);
                        // Sent after the two services are stopped, for any receiver registered for
                        // this action.
                        sendBroadcast(new Intent("com.example.STOP_FLOATING_WIDGET"));
                    }
                } else {
                    switchDefault = true;
                    switchOnline.setChecked(!isChecked);
                    switchDefault = false;
                    Alerts.toast(context, respObj.getString("message"));
                }
            } catch (JSONException e) {
                switchDefault = true;
                switchOnline.setChecked(!isChecked);
                switchDefault = false;
                Log.e(TAG, "changeOnlineStatus: " + e.getMessage());
                Alerts.toast(context, e.getMessage());
            }
        }, error -> {
            switchDefault = true;
            switchOnline.setChecked(!isChecked);
            switchDefault = false;
            pd.dismiss();
            Alerts.handleVolleyError(error, "changeOnlineStatus", context, true);
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> formData = new HashMap<>();
                formData.put("store_id", Storage.userStoreId(context));
                // status is "1" for online and "0" for offline. locationx carries the latitude
                // string and locationy the longitude.
                formData.put("status", (isChecked) ? "1" : "0");
                formData.put("locationx", lat);
                formData.put("locationy", lng);
                Log.d(TAG, "getParams: changeOnlineStatus formData = " + formData);
                return formData;
            }
        };
        // Uses the app-wide queue from AppController, while the other requests in this activity
        // each build their own queue with Volley.newRequestQueue.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the activation dialog, which cannot be cancelled. With a positive charge and its
     * radio button selected, Activate opens the payment screen. Otherwise it posts a trial
     * activation, and on success marks the stored store active and opens KYC if it is not done
     * yet.
     */
    private void showActivationAlert() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activate_account);
        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
        TextView btnClose = dialog.findViewById(R.id.btnClose);
        RelativeLayout btnActivate = dialog.findViewById(R.id.btnActivate);
        TextView textActivate = dialog.findViewById(R.id.textActivate);
        RadioGroup rgSub = dialog.findViewById(R.id.rgSub);
        String subAmount = Storage.appSetting(context).getSubAmount();
        // subAmount must parse as a number, or Double.parseDouble throws before the dialog gets
        // its buttons. Example: "499" keeps the charge choice visible; "0" hides the radio group,
        // so Activate takes the trial request.
        if (Double.parseDouble(subAmount) < 1) {
            rgSub.setVisibility(View.GONE);
        }
        RadioButton rbSub = dialog.findViewById(R.id.rbSub);
        rbSub.setText("Activation charge " + "\u20B9" + subAmount);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btnClose.setOnClickListener(v -> Transitions.finishActivity(context));
        btnActivate.setOnClickListener(v -> {
            int selectedId = rgSub.getCheckedRadioButtonId();
            // The payment path needs both a positive amount and rbSub checked. The type "sub", the
            // amount string and the description go to RazorPayActivity, and the dialog stays open
            // behind that screen.
            if (Double.parseDouble(subAmount) > 0 && selectedId == R.id.rbSub) {
                startActivity(new Intent(context, RazorPayActivity.class)
                        .putExtra("type", "sub")
                        .putExtra("amount", subAmount)
                        .putExtra("description", "Activation Fee"));
                Transitions.startActivity(context);
            } else {
                // The button text gives way to the progress bar until the response or error
                // callback swaps them back.
                textActivate.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if (NetworkUtils.isConnected(context)) {
                    RequestQueue queue = Volley.newRequestQueue(DashboardActivity.this);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_USER_STATUS, response -> {
                        textActivate.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Log.d(TAG, "showActivationAlert: response = " + response);
                        try {
                            // status, message and expiry_date sit inside a nested "response"
                            // object. A missing key throws JSONException, which ends in a toast
                            // and leaves the dialog open.
                            JSONObject respObj = new JSONObject(response).getJSONObject("response");
                            String message = respObj.getString("message");
                            Log.d(TAG, "showActivationAlert: message = " + message);
                            boolean status = respObj.getBoolean("status");
                            String expiryDate = respObj.getString("expiry_date");
                            if (status) {
                                Alerts.toast(context, message);
                                new Prefs(context).setDeliveryBoy(null);
                                Store store = Storage.userStore(context);
                                store.setUserStatus("1");
                                store.setExpiryDate(expiryDate);
                                // Saving user status "1" with the server's expiry date means the
                                // check at the end of init will not show this dialog again on the
                                // next start.
                                Storage.saveUserStore(context, store);
                                dialog.dismiss();
                                if (!new Prefs(context).getKycStatus()) {
                                    // The KYC screen is chosen the same way as in showKyc: service
                                    // type "3" gets DriverKycActivity and every other type gets
                                    // KycActivity.
                                    if (Storage.userStore(context).getServiceType().equals("3")) {
                                        startActivity(new Intent(context, DriverKycActivity.class));
                                    } else {
                                        startActivity(new Intent(context, KycActivity.class));
                                    }
                                    Transitions.startActivity(context);
                                }
                            } else {
                                Alerts.toast(context, "Something went wrong");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "showActivationAlert: " + e.getMessage());
                            Alerts.toast(context, e.getMessage());
                        }
                    }, error -> {
                        textActivate.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Alerts.handleVolleyError(error, "showActivationAlert", context);
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            HashMap<String, String> formData = new HashMap<>();
                            formData.put("store_id", Storage.userStoreId(context));
                            formData.put("request_date", TimeUtils.currentDateTime());
                            // Asks for a trial subscription, stamped with the device's current
                            // date and time from TimeUtils.
                            formData.put("subscribe_type", "trial");
                            Log.d(TAG, "getParams: showActivationAlert -> formData = " + formData);
                            return formData;
                        }
                    };
                    queue.add(stringRequest);
                } else {
                    Alerts.dialogNoInternet(context);
                }
            }
        });
    }

    /**
     * Public methods here with one View parameter have the signature android:onClick requires.
     * Most start another screen and then call Transitions.startActivity for its animation; the
     * drawer entries among them also call closeDrawer afterwards.
     */
    public void showNotifications(View view) {
        startActivity(new Intent(context, NotificationActivity.class));
        Transitions.startActivity(context);
    }

    public void addProduct(View view) {
        startActivity(new Intent(context, AddProductActivity.class));
        Transitions.startActivity(context);
    }

    public void addProductUsingScanner(View view) {
        startActivity(new Intent(context, ScanNAddActivity.class));
        Transitions.startActivity(context);
    }

    public void viewProfile(View view) {
        startActivity(new Intent(context, ProfileActivity.class));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showKyc(View view) {
        // Service type "3" opens the driver KYC form and any other type the general one, matching
        // the choice in showActivationAlert.
        if (Storage.userStore(context).getServiceType().equals("3")) {
            startActivity(new Intent(context, DriverKycActivity.class));
        }else {
            startActivity(new Intent(context, KycActivity.class));
        }
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showMySales(View view) {
        startActivity(new Intent(context, MySalesActivity.class));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showVehicleDetails(View view) {
        startActivity(new Intent(context, VehicleInfoActivity.class).putExtra("data", true));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showMyBookings(View view) {
        startActivity(new Intent(context, MyBookingsActivity.class).putExtra("data", true));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showPaymentDetails(View view) {
        startActivity(new Intent(context, PaymentInfoActivity.class).putExtra("data", true));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showMyCustomers(View view) {
        startActivity(new Intent(context, CustomersActivity.class));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void rateUs(View view) {
        // The store listing address is built from getPackageName, so it points at whichever
        // package is installed.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        closeDrawer();
    }

    @SuppressLint("SetTextI18n")
    public void shareApp(View view) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sharing_otpins);
        // requireNonNull makes a missing dialog window fail here with a NullPointerException, not
        // inside setLayout.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        Button btnStore = dialog.findViewById(R.id.btnStore);
        Button btnCustomer = dialog.findViewById(R.id.btnCustomer);
        // The store button's label depends on Storage.isService. Both buttons open
        // ShareAppActivity and differ only in the "type" extra they pass.
        if (Storage.isService(context)) {// service
            btnStore.setText(getString(R.string.item_service_provider));
        } else {// vehicle
            btnStore.setText(getString(R.string.item_Vehicle_provider));
        }
        btnStore.setOnClickListener(v -> {
            Intent shareIntent = new Intent(context, ShareAppActivity.class);
            shareIntent.putExtra("type", "digitalgoddapartner");
            startActivity(shareIntent);
            Transitions.startActivity(context);
            dialog.dismiss();
        });
        btnCustomer.setOnClickListener(v -> {
            Intent shareIntent = new Intent(context, ShareAppActivity.class);
            shareIntent.putExtra("type", "digitalgodda");
            startActivity(shareIntent);
            Transitions.startActivity(context);
            dialog.dismiss();
        });
        closeDrawer();
    }

    public void showAboutUs(View view) {
        Intent intent = new Intent(context, CommonActivity.class);
        // About, Contact and Terms all open CommonActivity and differ only in the key_url and
        // key_title extras they pass.
        intent.putExtra("key_url", BaseURL.GET_ABOUT_URL);
        intent.putExtra("key_title", context.getString(R.string.item_about_us));
        startActivity(intent);
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showContactUs(View view) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("key_url", BaseURL.GET_SUPPORT_URL);
        intent.putExtra("key_title", context.getString(R.string.item_contact_us));
        startActivity(intent);
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showMyCategories(View view) {
        startActivity(new Intent(context, MyCategoriesActivity.class));
        Transitions.startActivity(context);
    }

    public void showMyServices(View view) {
        startActivity(new Intent(context, MyServicesActivity.class));
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showSettings(View view) {
        startActivity(new Intent(context, SettingsActivity.class));
        Transitions.startActivity(context);
    }

    public void showTerms(View view) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("key_url", BaseURL.GET_TERMS_URL);
        intent.putExtra("key_title", context.getString(R.string.item_terms_n_privacy));
        startActivity(intent);
        Transitions.startActivity(context);
        closeDrawer();
    }

    public void showReports(View view) {
        startActivity(new Intent(context, ReportsActivity.class));
        Transitions.startActivity(context);
    }

    public void purchaseStock(View view) {
        startActivity(new Intent(context, StockPurchaseActivity.class));
        Transitions.startActivity(context);
    }

    public void sellStock(View view) {
        startActivity(new Intent(context, StockSellActivity.class));
        Transitions.startActivity(context);
    }

    public void showAcSummary(View view) {
        startActivity(new Intent(context, AcSummaryActivity.class));
        Transitions.startActivity(context);
    }

    public void logout(View view) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.nav_logout))
                .setMessage(R.string.log_out_message)
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    // Only the positive button logs out: logoutSession runs first, then finish
                    // closes the dashboard. closeDrawer below runs at once, while the dialog is
                    // still up.
                    sessionManagement.logoutSession();
                    finish();
                })
                .setNegativeButton(getString(R.string.cancle), (dialog, which) -> dialog.dismiss())
                .show();
        closeDrawer();
    }

    @SuppressLint("SetTextI18n")
    private void setNavHeaderData() {
        // The image source is chosen in order: a Base64 image cached in Prefs under
        // profile_image_data, then the server image address, then the bundled img_profile
        // drawable.
        String encodedImage = new Prefs(context).getString("profile_image_data");
        String imgUrl = BaseURL.IMG_PROFILE_URL + Storage.userStore(context).getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);
        if (encodedImage != null && !encodedImage.isEmpty()) {
            byte[] imageBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and the view is then
            // left without a picture.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imgProfile.setImageBitmap(bitmap);
        } else if (!imgUrl.toLowerCase().contains("null") && !(imgUrl.isEmpty()) && (URLUtil.isValidUrl(imgUrl))) {
            Glide.with(this).load(imgUrl).placeholder(R.color.colorImgPlaceholder).into(imgProfile);
        } else {
            imgProfile.setImageResource(R.drawable.img_profile);
        }
        textName.setText(Storage.userStore(context).getStoreName());
        textStoreCode.setText(getString(R.string.str_store_code, Storage.userStore(context).getStoreCode()));
        if (switchOnline != null && Storage.userStore(context) != null) {
            switchOnline.setChecked(Storage.userStore(context).isOnline());
            switchDefault = false;
        }
        setKycStatus();
    }

    /**
     * Maps the stored KYC status to background, text, colour and icon: "2" verified, "1" pending,
     * "3" resubmit. Any other value, including an empty one, shows not verified. It runs from
     * setNavHeaderData and again after getKycDetails stores a fresh status.
     */
    private void setKycStatus() {
        switch (Storage.kycStatus(context)) {
            case "2":// Verified
                layoutKyc.setBackgroundResource(R.color.colorGreen10);
                textKyc.setText(getString(R.string.verified));
                textKyc.setTextColor(getResources().getColor(R.color.colorGreen));
                imgKyc.setImageResource(R.drawable.ic_baseline_verified_user_24);
                break;
            case "1":// Pending
                layoutKyc.setBackgroundResource(R.color.colorAmber10);
                textKyc.setText(getString(R.string.kyc_pending));
                textKyc.setTextColor(getResources().getColor(R.color.colorAmber));
                imgKyc.setImageResource(R.drawable.ic_baseline_pending_verification_user_24);
                break;
            case "3":// Resubmit
                layoutKyc.setBackgroundResource(R.color.colorRed10);
                textKyc.setText(getString(R.string.kyc_resubmit));
                textKyc.setTextColor(getResources().getColor(R.color.colorRed));
                imgKyc.setImageResource(R.drawable.ic_baseline_not_verified_user_24);
                break;
            default:// Not Verified
                layoutKyc.setBackgroundResource(R.color.colorRed10);
                textKyc.setText(getString(R.string.not_verified));
                textKyc.setTextColor(getResources().getColor(R.color.colorRed));
                imgKyc.setImageResource(R.drawable.ic_baseline_not_verified_user_24);
                break;
        }
    }

    /**
     * Posts store_id. On status true it takes the first element of kycdetails, saves it as the Kyc
     * record and as the store's kyc status, then redraws the badge. An empty kycdetails array
     * throws JSONException, which ends in a toast. With no connection only the no-internet dialog
     * appears.
     */
    private void getKycDetails() {
        if (NetworkUtils.isConnected(context)) {
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_GET_KYC_DETAILS, response -> {
                Log.d(TAG, "getKycDetails: response = " + response);
                try {
                    JSONObject respObj = new JSONObject(response);
                    if (respObj.getBoolean("status")) {
                        JSONObject kycObj = respObj.getJSONArray("kycdetails").getJSONObject(0);
                        Kyc kyc = new Gson().fromJson(kycObj.toString(), Kyc.class);
                        Storage.saveKyc(context, kyc);
                        Store store = Storage.userStore(context);
                        store.setKycStatus(kyc.getStatus());
                        Storage.saveUserStore(context, store);
                        setKycStatus();
                    } else {
                        Alerts.toast(context, "Something went wrong on the server side");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getKycDetails: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> Alerts.handleVolleyError(error, "getKycDetails", context, true)) {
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

    private void getDashboardData() {
        if (NetworkUtils.isConnected(context)) {
            showProgress(true);
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_DASHBOARD + "?lancode=" + SharedPref.getString(context, "Language"), response -> {
                showProgress(false);
                Log.d(TAG, "getDashboardData: response = " + response);
                try {
                    JSONObject respObj = new JSONObject(response);
                    if (respObj.getBoolean("responce")) {
                        JSONArray dataArr = respObj.getJSONArray("data");
                        if (dataArr.length() > 0) {
                            ArrayList<DashboardItem> dashboardItems = new ArrayList<>();
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject itemObj = dataArr.getJSONObject(i);
                                DashboardItem dashboardItem = new DashboardItem();
                                dashboardItem.setTitle(itemObj.getString("title"));
                                dashboardItem.setCount(itemObj.getString("Count"));
                                String actionTitle = itemObj.optString("action_title");
                                dashboardItem.setActionTitle((!actionTitle.isEmpty()) ? actionTitle : "View");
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
                            dashboardAdapter.setOnItemClickListener(position -> {
                                switch (position) {
                                    case 0:
                                        switch (Storage.userStore(context).getServiceType()) {
                                            case "1":
                                                startActivity(new Intent(context, AppointmentsActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()));
                                                break;
                                            case "2":
                                                startActivity(new Intent(context, AppointmentsActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()).putExtra("key_status", "0"));
                                                break;
                                            case "3":// Driver
                                                if(lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty())
                                                    startActivity(new Intent(context, RidesActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()).putExtra("key_status", "1").putExtra("lat", lat).putExtra("lng", lng));
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (Storage.userStore(context).getServiceType()) {
                                            case "1":
                                                startActivity(new Intent(context, CategoriesActivity.class).putExtra("require_all", false));
                                                break;
                                            case "2":
                                                startActivity(new Intent(context, AppointmentsActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()).putExtra("key_status", "1"));
                                                break;
                                            case "3":// Driver
                                                startActivity(new Intent(context, RidesActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()).putExtra("key_status", "3"));
                                                break;
                                        }
                                        break;
                                    case 2:
                                        switch (Storage.userStore(context).getServiceType()) {
                                            case "1":
                                                startActivity(new Intent(context, CouponsActivity.class));
                                                break;
                                            case "2":
                                                startActivity(new Intent(context, AppointmentsActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()).putExtra("key_status", "2"));
                                                break;
                                            case "3":// Driver
                                                startActivity(new Intent(context, RidesActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()).putExtra("key_status", "5"));
                                                break;
                                        }
                                        break;
                                    case 3:
                                        switch (Storage.userStore(context).getServiceType()) {
                                            case "1":
                                                startActivity(new Intent(context, DealsActivity.class));
                                                break;
                                            case "2":
                                                startActivity(new Intent(context, AppointmentsActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()).putExtra("key_status", "4"));
                                                break;
                                            case "3":// Driver
                                                startActivity(new Intent(context, RidesActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()).putExtra("key_status", "6"));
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
                                            case "3":// Driver
                                                startActivity(new Intent(context, RidesActivity.class).putExtra("key_title", dashboardItems.get(position).getTitle()).putExtra("key_status", "6"));
                                                break;
                                        }
                                        break;
                                    case 5:
                                        switch (Storage.userStore(context).getServiceType()) {
                                            case "1":
                                                startActivity(new Intent(context, PromotionActivity.class).putExtra("type", "promotion"));
                                                break;
                                            case "2":
                                                startActivity(new Intent(context, AcSummaryActivity.class));
                                                break;
                                            case "3":// Driver
                                                startActivity(new Intent(context, AcSummaryActivity.class));
                                                break;
                                        }
                                        break;
                                }
                                Transitions.startActivity(context);
                            });
                        } else {
                            Alerts.toast(context, "No dashboard item found");
                        }
                    } else {
                        Alerts.toast(context, "Something went wrong");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getDashboardData: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            }, error -> {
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
            queue.add(stringRequest);
        } else {
            Alerts.dialogNoInternet(context);
        }
    }

    @SuppressLint("SetTextI18n")
    private void prepareBusinessCard() {
        // Fills the business card from the stored store once, from doSecondTask. Unlike the nav
        // header, it is not refreshed on resume.
        Store store = Storage.userStore(context);
        TextView textStoreName = findViewById(R.id.textStoreName);
        TextView textContactName = findViewById(R.id.textContactName);
        TextView textAddr = findViewById(R.id.textAddr);
        TextView textMobile = findViewById(R.id.textMobile);
        ImageView imgStore = findViewById(R.id.imgStore);
        textStoreName.setText(store.getStoreName());
        textContactName.setText(store.getContactName());
        textAddr.setText(store.getAddress());
        textMobile.setText("+91" + store.getMobile());
        String imgUrl = BaseURL.IMG_PROFILE_URL + store.getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);
        // Picasso loads asynchronously, so a card shared before the load finishes is drawn without
        // the store image.
        Picasso.with(context).load(imgUrl).into(imgStore);
    }

    /**
     * Draws the card layout, as currently shown, into an ARGB_8888 bitmap of its own size, turns
     * that into a Uri through FileUtils and passes it on to shareOnWhatsApp. If the layout has not
     * been measured, width or height is 0, and createBitmap throws IllegalArgumentException before
     * the try, outside its catch.
     */
    public void shareBusinessCard(View view) {
        RelativeLayout layoutBusinessCard = findViewById(R.id.layoutBusinessCard);
        Bitmap bitmap = Bitmap.createBitmap(layoutBusinessCard.getWidth(), layoutBusinessCard.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layoutBusinessCard.draw(canvas);
        try {
            Uri imageUri = FileUtils.convertBitmapToUri(context, bitmap);
            shareOnWhatsApp(imageUri);
        } catch (Exception ex) {
            Alerts.toast(context, ex.getMessage());
        }
    }

    /**
     * Builds an ACTION_SEND with the card image and a text holding the store code, pinned to the
     * first installed of the two packages the helper checks. With neither installed, only an info
     * dialog appears and nothing is sent.
     */
    private void shareOnWhatsApp(Uri imgUri) {
        // Created as ACTION_MAIN and switched to ACTION_SEND a few lines below; only the action
        // set last counts when the intent starts.
        Intent share = new Intent(Intent.ACTION_MAIN);
        share.putExtra(Intent.EXTRA_STREAM, imgUri);
        share.putExtra("jid", "@s.whatsapp.net");
        share.putExtra(Intent.EXTRA_TEXT, "Hello, this is my Business Card.\n\nStore Code:" + Storage.userStore(context).getStoreCode() + "\nApp Link:https://partner-app.example");
        share.setAction(Intent.ACTION_SEND);
        if (WhatsApp.isWhatsAppInstalled(context)) {
            share.setPackage("com.whatsapp");
        } else if (WhatsApp.isWhatsAppBusinessInstalled(context)) {
            share.setPackage("com.whatsapp.w4b");
        } else {
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_whatsapp)
                    .setTitle("WhatsApp")
                    .setMessage("Sorry, WhatsApp is not installed on your device. Please install WhatsApp and try again later.")
                    .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }
        share.setType("image/png");
        startActivity(share);
    }

    /**
     * Looks up the overlay on every call instead of keeping a field.
     */
    private void showProgress(boolean show) {
        RelativeLayout layoutProgress = findViewById(R.id.layoutProgress);
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the layer also turns its progress bar on; hiding it leaves the bar as it was.
     */
    private void showTopLayer(boolean show) {
        if (show) {
            showTopLayerProgress(true);
            layoutTopLayer.setVisibility(View.VISIBLE);
        } else {
            layoutTopLayer.setVisibility(View.GONE);
        }
    }

    private void showTopLayerProgress(boolean show) {
        ProgressBar progressBarTopLayer = findViewById(R.id.progressBarTopLayer);
        if (show) {
            progressBarTopLayer.setVisibility(View.VISIBLE);
        } else {
            progressBarTopLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the last best location from myLocationService into lat and lng, retrying every 100 ms
     * until there is a fix. When isStatus is true, it then sends status to the server if the
     * switch still shows it. With location off it shows the settings prompt and schedules no
     * retry.
     */
    private void getCurrentLocation(boolean isStatus, boolean status) {
        getLocationAttempt++;
        try {
            // Check for location permissions and location service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks for fine and coarse location together when neither is granted. The request
                // is asynchronous, so this call carries on at once and the read below may still
                // find no location; a later retry or resume picks up the grant.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
            }
            if (isLocationEnabled()) {
                try {
                    Location location = myLocationService.getLastBestLocation();
                    // Only a non-null location with a latitude above 0 counts as a fix; anything
                    // else goes to the retry branch.
                    if (location != null && location.getLatitude() > 0) {
                        double dLat = location.getLatitude();
                        double dLong = location.getLongitude();
                        lat = String.valueOf(dLat);
                        Log.d(TAG, "getCurrentLocation: latitude: " + lat);
                        lng = String.valueOf(dLong);
                        Log.d(TAG, "getCurrentLocation: longitude: " + lng);
                        // getAddress returns null when geocoding throws, and it can also return an
                        // empty list: the address is then only not logged.
                        List<Address> addresses = getAddress(location);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            String zipCode = address.getPostalCode();
                            Log.d(TAG, "getCurrentLocation: zipCode = " + zipCode);
                            String strAddress = address.getAddressLine(0);
                            Log.d(TAG, "getCurrentLocation: strAddress: " + strAddress);
                        }
                        // A retry whose status the switch no longer shows (toggled again, or set
                        // back) sends nothing.
                        if (isStatus && switchOnline.isChecked() == status) {
                            changeOnlineStatus(status);
                        }
                    } else {
                        Log.e(TAG, "getCurrentLocation: no last best location");
                        // Retries every 100 ms. Starting from a counter of zero that is up to 1000
                        // attempts, roughly 100 seconds, before the failure toast. Retries keep
                        // isStatus and status, so a pending online toggle is sent once a fix
                        // arrives.
                        if (getLocationAttempt < 1000) {
                            new Handler(getMainLooper()).postDelayed(() -> getCurrentLocation(isStatus, status), 100);
                        } else {
                            Log.e(TAG, "getCurrentLocation: Failed to get location");
                            Alerts.toastLong(context, "Failed to get your location, please enter your PIN Code manually.");
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getCurrentLocation: " + e.getMessage());
                    Alerts.toast(context, e.getMessage());
                }
            } else {
                // No retry is scheduled here; the next lookup comes from the next resume or switch
                // toggle.
                showEnableLocationAlert();
            }
        } catch (Exception e) {
            Log.e(TAG, "getCurrentLocation: " + e.getMessage());
            new AlertDialog.Builder(this).setTitle("Error").setMessage(e.getMessage()).setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.cancel()).show();
        }
    }

    /**
     * Yes opens the system location settings and No only closes the dialog. Coming back from
     * settings resumes this activity, and onResume looks up the location again.
     */
    private void showEnableLocationAlert() {
        new AlertDialog.Builder(this).setTitle("Please activate location").setMessage("Click ok to goto settings else exit.").setPositiveButton(android.R.string.yes, (dialog, which) -> {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }).setNegativeButton(android.R.string.no, (dialog, which) -> dialog.cancel()).show();
    }

    /**
     * True if either the GPS or the network provider is on. A null LocationManager, or an
     * exception from the provider check, leaves both flags false, so callers treat location as
     * off.
     */
    public boolean isLocationEnabled() {
        boolean isGPSEnabled = false;
        boolean isNetworkEnabled = false;
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return isGPSEnabled || isNetworkEnabled;
    }

    /**
     * Asks Geocoder for at most one address at the given point, in the default locale.
     * getFromLocation blocks while it looks up and runs on the calling thread, which for
     * getCurrentLocation is the main thread. Any exception is logged and null comes back.
     */
    public List<Address> getAddress(Location location) {
        List<Address> addresses = null;
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            Log.e("NewEntryActivity", e.toString());
        }
        return addresses;
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: the open drawer first, then the top layer, and only then
        // the activity through Transitions.finishActivity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (layoutTopLayer.isShown()) {
            showTopLayer(false);
        } else {
            Transitions.finishActivity(context);
        }
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only reopens the ongoing ride dialog when Prefs holds a ride id, then
        // stops the spinner right away.
        Log.d(TAG, "onRefresh: onRefresh called");
        // Check if there's an ongoing ride
        String currentRideID = new Prefs(context).getCurrentRideId();
        if(!TextUtils.isEmpty(currentRideID)){
            RideDetailsFragment rideDetailsFragment = new RideDetailsFragment();
            Bundle args = new Bundle();
            args.putString("ride_id", currentRideID);
            rideDetailsFragment.setArguments(args);
            rideDetailsFragment.setCancelable(false);
            rideDetailsFragment.show(getSupportFragmentManager(), "RideDetailsFragment");
        }
        // Without this call the refresh spinner keeps turning.
        layoutRefresh.setRefreshing(false);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection does something: showSnack opens NoInternetConnection. Getting the
        // connection back does nothing here.
        showSnack(isConnected);
    }

    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            startActivity(new Intent(context, NoInternetConnection.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so the two calls must
        // stay paired.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        // DOWNLOADED shows the install snackbar, INSTALLED removes this listener from
        // mAppUpdateManager, and any other state is only logged.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            //CHECK THIS if AppUpdateType.FLEXIBLE, otherwise you can skip
            popupSnackBarForCompleteUpdate();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            if (mAppUpdateManager != null) {
                mAppUpdateManager.unregisterListener(this);
            }
        } else {
            Log.i(TAG, "InstallStateUpdatedListener: state: " + state.installStatus());
        }
    }

    private void checkForAppUpdateAvailability() {
        // Needs mAppUpdateManager from init. A flexible update that is available and allowed
        // starts the update flow with RC_APP_UPDATE, and an update already downloaded goes
        // straight to the install snackbar. Only the success listener is attached, so a failed
        // info request leads to nothing here.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> {
            // Checks that a flexible app update is available.
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Request the update.
                try {
                    mAppUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, this, RC_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (result.installStatus() == InstallStatus.DOWNLOADED) {
                //CHECK THIS if AppUpdateType.FLEXIBLE, otherwise you can skip
                popupSnackBarForCompleteUpdate();
            } else {
                Log.e(TAG, "checkForAppUpdateAvailability: something else");
            }
        });
    }

    private void popupSnackBarForCompleteUpdate() {
        // LENGTH_INDEFINITE keeps the bar up until Install is tapped or it is replaced.
        // completeUpdate then installs the downloaded flexible update and restarts the app.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.root_layout), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAppUpdateManager != null) {
                    mAppUpdateManager.completeUpdate();
                }
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Opens the language settings screen; a language chosen there reaches this activity through
     * attachBaseContext when the activity is next created.
     */
    public void languageChange(View view) {
        startActivity(new Intent(context, LanguageSettingsActivity.class));
        Transitions.startActivity(context);
    }
    public void rules(View view) {
        startActivity(new Intent(context, RulesActivity.class));
        Transitions.startActivity(context);
    }
}
