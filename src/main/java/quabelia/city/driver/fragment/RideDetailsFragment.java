/*
 * Shows one ride in a bottom sheet and moves it through its status steps. The ride comes in
 * through the arguments, either as JSON or as an id. getData then fetches it from the server, and
 * updateUi fills the texts and shows only the buttons for its status. Buttons and the two swipe
 * handles call updateStatus, which sends the change through RideApiHelper. Its onSuccess callback
 * copies the status to Firebase under the tracking key, starts location sharing through the bound
 * LocationService when the trip starts, and reloads the ride. Between onStart and onStop the sheet
 * stays bound to that service, listens to the default preferences and is registered on EventBus.
 */
package quabelia.city.driver.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import quabelia.city.driver.AppController;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.bg_tasks.SendNotification;
import quabelia.city.driver.acts.driver.RideDetailsActivity;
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
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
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

/**
 * Serves as the callback target for RideApiHelper results (onSuccess, onFailure), for
 * SendNotification completion (onCompleted) and for default-preference changes, so each of these
 * flows returns into this one instance.
 */
public class RideDetailsFragment extends BottomSheetDialogFragment implements OnRideStatusUpdateListener, OnTaskCompletedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = RideDetailsActivity.class.getSimpleName();
    /**
     * Current ride: set from the "data" argument, then replaced by the server copy each time
     * getData succeeds; updateStatus and onSuccess read and modify it.
     */
    private Ride item;
    private String mStatus, rideId;
    private TextView textId, textCreatedDate, textRequestedDate, textStatus, textPickUpAddress,
            textDropUpAddress, textName, textPassengers, textCash, textDistance, textDuration,
            textAddress, textPhone, btnStartTrip, btnMarkPickedUp, btnEndTrip, btnMarkPaid, btnNavigate, btnShareLiveLocation;
    /**
     * Last known coordinates as strings, sent with every status update; getLocation keeps the
     * previous values when no fix exists, so they are null until a first fix arrives.
     */
    private String lat, lng;
    private RelativeLayout layoutProgress;
    private ImageView closeDialog;
    private RideApiHelper mRideApiHelper;
    private ProgressDialog mProgressDialog;
    private MyLocationService mLocationService;

    /**
     * Set only between onServiceConnected and onServiceDisconnected; share-location and the
     * start-trip success path call requestLocationUpdates on it.
     */
    private LocationService mService = null;
    // Tracks the bound state of the service.
    private boolean mBounded = false;

    private ImageView acceptSwipeHandle, rejectSwipeHandle;
    private LinearLayout layoutSwipe;
    /**
     * Start x of whichever swipe handle was touched last, shared by both handles so a short swipe
     * animates back to it.
     */
    private float initialX;
    /**
     * Furthest x a handle may reach, measured once from the accept handle's parent after layout
     * and reused for the reject handle.
     */
    private float maxSwipeDistance;
    /**
     * Tracking path segment under "tracking/" in Firebase; onSuccess rebuilds it from the ride's
     * user id and the stored store id before any Firebase write.
     */
    private String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so it is done in onCreate rather than in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_ride_details,
                container, false);
        // initInstances must come first because getLocation uses the MyLocationService it creates.
        // initViews must come before getData, because getData calls showProgress at once and its
        // response calls updateUi, and both need the views.
        initInstances();
        processIntent();
        initViews(view);
        // Takes a first location fix so lat and lng are ready for the first status update.
        getLocation();
        getData();

        // Restore the button state from the location-updates preference.
        setButtonState(LocationUtils.requestingLocationUpdates(requireContext()));

        return view;
    }

    // Monitors the state of the connection to the service.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because LocationService hands out its LocalBinder to clients, which
            // gives direct access to the service object.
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

    @Override
    public void onStart() {
        super.onStart();
        // Bind to the location service while the sheet is visible: onStop unbinds it.
        requireActivity().bindService(new Intent(requireContext(), LocationService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
        PreferenceManager.getDefaultSharedPreferences(requireContext())
                .registerOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unbinds only after a connection was reported, since unbindService on a connection that
        // is not bound throws IllegalArgumentException.
        if (mBounded) {
            // Unbind from the location service.
            requireActivity().unbindService(mServiceConnection);
            mBounded = false;
        }
        PreferenceManager.getDefaultSharedPreferences(requireContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        // Unregistering here mirrors the register in onStart, so events and preference changes
        // never reach a stopped sheet.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops the updates of the MyLocationService built in initInstances, which outlives the
        // view and is reused when the view is created again.
        if (mLocationService != null) {
            mLocationService.stopLocationUpdates();
        }
        super.onDestroyView();
    }

    private void initInstances() {
        mRideApiHelper = new RideApiHelper(requireContext());
        mRideApiHelper.setOnRideStatusUpdateListener(this);
        // The fragment instance can keep its MyLocationService across view recreations, so a new
        // one is built only the first time, while connectAPI runs on every view creation.
        if (mLocationService == null) {
            mLocationService = new MyLocationService(requireContext());
        }
        mLocationService.connectAPI();
        // Starts from the stored tracking key; onSuccess overwrites it before any Firebase write.
        key = new Prefs(requireContext()).getTrackingKey();
    }

    private void processIntent() {
        // A full ride JSON under "data" takes precedence over a bare "ride_id"; either way rideId
        // ends up set for getData's request parameters.
        if (getArguments() != null) {
            if (getArguments().getString("data") != null) {
                item = new Gson().fromJson(getArguments().getString("data"), Ride.class);
                rideId = item.getId();
            } else if (getArguments().getString("ride_id") != null) {
                rideId = getArguments().getString("ride_id");
            }
        }
    }

    private void initViews(View view) {
        textId = view.findViewById(R.id.textId);
        textCreatedDate = view.findViewById(R.id.textCreatedDate);
        textRequestedDate = view.findViewById(R.id.textRequestedDate);
        textStatus = view.findViewById(R.id.textStatus);
        textPickUpAddress = view.findViewById(R.id.textPickUpAddress);
        textDropUpAddress = view.findViewById(R.id.textDropUpAddress);
        textName = view.findViewById(R.id.textName);
        textPassengers = view.findViewById(R.id.textPassengers);
        textCash = view.findViewById(R.id.textCash);
        textDistance = view.findViewById(R.id.textDistance);
        textDuration = view.findViewById(R.id.textDuration);
        textAddress = view.findViewById(R.id.textAddress);
        textPhone = view.findViewById(R.id.textPhone);
        btnShareLiveLocation = view.findViewById(R.id.btn_share_live_location);
        btnNavigate = view.findViewById(R.id.btnNavigate);
        btnStartTrip = view.findViewById(R.id.btnStartTrip);
        btnMarkPickedUp = view.findViewById(R.id.btnMarkPickedUp);
        btnEndTrip = view.findViewById(R.id.btnEndTrip);
        btnMarkPaid = view.findViewById(R.id.btnMarkPaid);
        mProgressDialog = new ProgressDialog(requireContext());
        mProgressDialog.setMessage(getString(R.string.updating));
        mProgressDialog.setCancelable(false);

        layoutProgress = view.findViewById(R.id.layoutProgress);

        // The four status buttons share actionBtnClick, which refreshes the location before
        // sending; navigate and share go through onClick instead.
        btnStartTrip.setOnClickListener(this::actionBtnClick);
        btnEndTrip.setOnClickListener(this::actionBtnClick);
        btnMarkPaid.setOnClickListener(this::actionBtnClick);
        btnMarkPickedUp.setOnClickListener(this::actionBtnClick);
        btnNavigate.setOnClickListener(this::onClick);
        btnShareLiveLocation.setOnClickListener(this::onClick);

        acceptSwipeHandle = view.findViewById(R.id.swipe_handle);
        rejectSwipeHandle = view.findViewById(R.id.swipe_handle_reject);
        layoutSwipe = view.findViewById(R.id.layout_swipe);
        closeDialog = view.findViewById(R.id.iconClose);

        // Set close button listener
        closeDialog.setOnClickListener(v -> dismiss());

        // Posting defers the measurement until after layout, when parent and handle widths are
        // known. For example, a 600 px track and a 100 px handle give maxSwipeDistance 500.
        acceptSwipeHandle.post(() -> {
            ViewGroup parent = (ViewGroup) acceptSwipeHandle.getParent();
            maxSwipeDistance = parent.getWidth() - acceptSwipeHandle.getWidth();

            // Animate initial swipe
            animateInitialSwipe();
        });

        acceptSwipeHandle.setOnTouchListener(new View.OnTouchListener() {
            float dX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // dX keeps the finger's offset from the handle's left edge, so while
                        // dragging the handle moves with the finger instead of jumping its edge
                        // under it.
                        dX = v.getX() - event.getRawX();
                        initialX = v.getX();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dX;
                        // Positions at or beyond 0 and maxSwipeDistance are ignored, leaving the
                        // handle at its last valid x.
                        if (newX > 0 && newX < maxSwipeDistance) {
                            v.setX(newX);
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        // The swipe counts once the handle passes 85% of the track. With
                        // maxSwipeDistance 500 that means x above 425; then the handle snaps to
                        // 500 and the ride is sent with status "3", which updateUi shows as
                        // accepted.
                        if (v.getX() > maxSwipeDistance * 0.85) {
                            // Successful swipe
                            v.setX(maxSwipeDistance);
                            // Handle accept action
                            updateStatus("3");
                            Toast.makeText(getContext(), "Ride Accepted", Toast.LENGTH_SHORT).show();
                        } else {
                            // Reset position
                            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "x", initialX);
                            animator.setDuration(300);
                            animator.start();
                        }
                        return true;
                }
                return false;
            }
        });

        rejectSwipeHandle.setOnTouchListener(new View.OnTouchListener() {
            float dX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Same drag handling as the accept handle, with the same shared initialX
                        // and the same distance and 85% threshold.
                        dX = v.getX() - event.getRawX();
                        initialX = v.getX();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dX;
                        if (newX > 0 && newX < maxSwipeDistance) {
                            v.setX(newX);
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        if (v.getX() > maxSwipeDistance * 0.85) {
                            // Successful swipe
                            v.setX(maxSwipeDistance);
                            // Handle reject action
                            updateStatus("2");
                            Toast.makeText(getContext(), "Ride Rejected", Toast.LENGTH_SHORT).show();
                        } else {
                            // Reset position
                            ObjectAnimator animator = ObjectAnimator.ofFloat(v, "x", initialX);
                            animator.setDuration(300);
                            animator.start();
                        }
                        return true;
                }
                return false;
            }
        });
    }

    private void animateInitialSwipe() {
        // Hints at the gesture with a round trip: 60% of the track and back to 0, one second each.
        // With maxSwipeDistance 500 the handle goes to x 300 and returns.
        ObjectAnimator moveRight = ObjectAnimator.ofFloat(acceptSwipeHandle, "x", maxSwipeDistance * 0.6f);
        moveRight.setDuration(1000);

        ObjectAnimator moveBack = ObjectAnimator.ofFloat(acceptSwipeHandle, "x", 0);
        moveBack.setDuration(1000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(moveRight, moveBack);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnCall) {
            String phone = item.getCustomerPhone();
            // Numbers with fewer than 10 characters are rejected. Exactly 10 are dialed as they
            // are after the +91 prefix; longer ones keep only their last 10 characters, so an
            // 11-character number with a leading 0 drops the 0.
            if (phone.length() >= 10) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                if (phone.length() == 10) {
                    intent.setData(Uri.parse("tel:+91" + phone));
                } else {
                    intent.setData(Uri.parse("tel:+91" + phone.substring(phone.length() - 10)));
                }
                requireContext().startActivity(intent);
            } else {
                Alerts.toast(requireContext(), "Invalid contact number");
            }
        } else if (v.getId() == R.id.btnMap) {
            // Opens Google Maps directions from the pick-up to the drop point, aimed at the Maps
            // activity by its package and class name.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?saddr="
                            + item.getPickUpLat() + "," + item.getPickUpLong() + "&daddr="
                            + item.getDropUpLat() + "," + item.getDropUpLong()));
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            requireContext().startActivity(intent);
        } else if (v.getId() == R.id.btnNavigate) {
            // Status values above 4 mean the customer is on board, so navigation targets the drop
            // point; up to "4" it targets the pick-up. For example, "5" goes to the drop point and
            // "4" to the pick-up. A status that is not numeric makes parseInt throw.
            if (Integer.parseInt(item.getStatus()) > 4) {
                GoogleMap.openNavigation(requireContext(), item.getDropUpLat(), item.getDropUpLong());
            } else {
                GoogleMap.openNavigation(requireContext(), item.getPickUpLat(), item.getPickUpLong());
            }
        } else if (v.getId() == R.id.btn_share_live_location) {
            // The key is the ride's user id joined to its store id. It is stored, read back from
            // Prefs and passed with rideId so the service sends updates under that key.
            new Prefs(requireContext()).saveTrackingKey(item.getUserId() + item.getStoreId());
            String key = new Prefs(requireContext()).getTrackingKey();
            mService.requestLocationUpdates(key, rideId);
        }
    }

    public void actionBtnClick(View v) {
        // Refreshes lat and lng so the update carries the current position.
        getLocation();
        if (v.getId() == R.id.btnStartTrip) {
            updateStatus("4");
        } else if (v.getId() == R.id.btnEndTrip) {
            updateStatus("6");
        } else if (v.getId() == R.id.btnMarkPaid) {
            updateStatus("7");
        } else if (v.getId() == R.id.btnMarkPickedUp) {
            if (NetworkUtils.isConnected(requireContext())) {
                // This picked-up call uses the overload without a status, and it is sent before
                // the OTP dialog opens; the OTP is then sent separately as status "5".
                mRideApiHelper.updateStatus(item, lat, lng);
            } else {
                Alerts.dialogNoInternet(requireContext());
            }
            Dialog dialog = new Dialog(requireContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_pick_up_otp);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            @SuppressWarnings("ConstantConditions") TextInputEditText fieldOtp = dialog.findViewById(R.id.fieldOtp);
            // An empty entry keeps the dialog open and shows an error on the field; a non-empty
            // code is attached to the ride before the status call reads it.
            dialog.findViewById(R.id.btnSubmit).setOnClickListener(view -> {
                String otp = Objects.requireNonNull(fieldOtp.getText()).toString();
                if (!otp.isEmpty()) {
                    // The code goes with the status, and the server checks it (a wrong one comes
                    // back as its message).
                    item.setOtp(otp);
                    updateStatus("5");
                    dialog.dismiss();
                } else {
                    fieldOtp.setError("Empty value");
                }
            });
        }
    }

    /**
     * Sends a status change when online and shows the blocking progress dialog until onSuccess,
     * onFailure or, for status "3", onCompleted dismisses it.
     */
    private void updateStatus(String status) {
        if (NetworkUtils.isConnected(requireContext())) {
            mProgressDialog.show();
            // Status "5" (OTP) is sent without checking the customer's FCM token. Every other
            // status needs a non-empty token, since onSuccess for "3" notifies the customer
            // through it; without one the dialog is dismissed and nothing is sent.
            if (status.equals("5")) {
                mRideApiHelper.updateStatus(item, status, lat, lng);
            } else {
                if (item.getFcmToken() != null && !item.getFcmToken().isEmpty()) {
                    mRideApiHelper.updateStatus(item, status, lat, lng);
                } else {
                    mProgressDialog.dismiss();
                    Alerts.toast(requireContext(), "Customer device id is not found");
                }
            }
        } else {
            Alerts.dialogNoInternet(requireContext());
        }
    }

    private void getData() {
        if (NetworkUtils.isConnected(requireContext())) {
            showProgress(true);
            // Posts store_id and ride_id and expects a JSON reply with a boolean "status" and a
            // "result" array.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    BaseURL.URL_GET_RIDE_DETAILS, response -> {
                // The sheet may have been closed while the request ran.
                if (!isAdded()) return;
                showProgress(false);
                Log.d(TAG, "onResponse: getData -> response = " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("status")) {
                        // Only the first element of "result" is used. An empty or missing array
                        // throws JSONException, which is logged and shown as a toast.
                        JSONObject rideObj = object.getJSONArray("result").getJSONObject(0);
                        item = new Gson().fromJson(rideObj.toString(), Ride.class);
                        updateUi();
                    } else {
                        Alerts.toast(requireContext(), object.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getData: " + e.getMessage());
                    Alerts.toast(requireContext(), e.getMessage());
                }
            }, error -> {
                if (!isAdded()) return;
                showProgress(false);
                Log.e(TAG, "getData: " + error.getMessage());
                Alerts.toast(requireContext(), error.toString());
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> formData = new HashMap<>();
                    formData.put("store_id", Storage.userStoreId(requireContext()));
                    formData.put("ride_id", rideId);
                    Log.d(TAG, "getParams: getData -> formData = " + formData);
                    return formData;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            Alerts.dialogNoInternet(requireContext());
        }
    }

    @Override
    public void onSuccess(String status) {
        // Must be set before setRideStatus or setPaymentStatus below, because both build their
        // Firebase path from this field.
        key = item.getUserId() + Storage.userStoreId(requireContext());
        Log.d(TAG, "updateStatus: key = " + key);
        // For accept, the progress dialog stays up until SendNotification reports back through
        // onCompleted; this ride is also stored as the current one.
        if (status.equals("3")) {
            SendNotification sendNotification = new SendNotification();
            sendNotification.onTaskCompletedListener = this;
            mRideApiHelper.sendNotification(item, lat, lng, sendNotification);
            new Prefs(getActivity()).setCurrentRideId(rideId);

        } else if (status.equals("2")) {
            // Reject clears the current ride, returns to the dashboard with CLEAR_TOP so the
            // screens above it are removed, and finishes the hosting activity.
            mProgressDialog.dismiss();
            new Prefs(getContext()).setCurrentRideId("");
            startActivity(new Intent(requireContext(), DashboardActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            Transitions.finishActivity(requireContext());
        } else {
            mProgressDialog.dismiss();
        }
        if (status.equals("5")) {
            Alerts.toast(requireContext(), "OTP Verified");
        }
        if (status.equals("4")) {
            // Trip start saves the tracking key, reads it back and starts location updates in the
            // bound service under that key and rideId.
            new Prefs(requireContext()).saveTrackingKey(item.getUserId() + Storage.userStoreId(requireContext()));
            key = new Prefs(requireContext()).getTrackingKey();
            if (new Prefs(requireContext()).getTrackingKey() != null) {
                mService.requestLocationUpdates(key, rideId);
            } else {
                Toast.makeText(requireContext(), "Tracking Key is null.", Toast.LENGTH_SHORT).show();
            }
        }
        // The ride status is mirrored to Firebase for every status except "7" and "8".
        if (!(status.equals("7") || status.equals("8"))) {
            setRideStatus(status);
        }
        // Status "7" is the mark-paid action, so the ride keeps its trip status and only its
        // payment status becomes "Paid"; any other status replaces item's status.
        if (!status.equals("7")) {
            item.setStatus(status);
        } else {
            item.setPaymentStatus("Paid");
        }
        // After payment the payment flag is written to Firebase and no ride is current any longer.
        if (status.equals("7")) {
            setPaymentStatus();
            new Prefs(getContext()).setCurrentRideId("");
        }
        // A rejected ride has left with its screen (finished above): nothing is left to reload.
        if (!status.equals("2")) {
            // Reloading replaces item with the server copy and redraws the texts and buttons for
            // the new status.
            getData();
        }
    }

    @Override
    public void onFailure(String msg) {
        // Ends the progress dialog opened by updateStatus and shows the helper's message.
        mProgressDialog.dismiss();
        Alerts.toast(requireContext(), msg);
    }


    @Override
    public void onCompleted(String response) {
        mProgressDialog.dismiss();
        Log.d(TAG, "onCompleted: response = " + response);
        try {
            // A non-empty reply counts as a sent acceptance notification; an empty one only
            // triggers a toast, and the ride stays accepted.
            if (response.length() > 0) {
                Log.d(TAG, "onCompleted: notification sent successfully");
            } else {
                Alerts.toast(requireContext(), "Failed to send acceptance alert");
            }
        } catch (Exception e) {
            Log.e(TAG, "onCompleted: " + e.getMessage());
            Alerts.toast(requireContext(), e.getMessage());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the location-updates flag and reads it with false as the default.
        if (key.equals("requesting_locaction_updates")) {
            setButtonState(sharedPreferences.getBoolean("requesting_locaction_updates", false));
        }
    }

    /**
     * Because it is sticky, the latest SendLocationToActivity posted before the register in
     * onStart is delivered right after registering; MAIN runs the handler on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationListen(SendLocationToActivity sendLocationToActivity) {
        if (sendLocationToActivity != null) {
            String location = sendLocationToActivity.getLocation().getLatitude() + "/" + sendLocationToActivity.getLocation().getLongitude();
        }
    }

    private void setButtonState(boolean requestingLocationUpdates) {

    }

    private void showProgress(boolean show) {
        if (show) {
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    private void setRideStatus(String status) {
        // Writes the status string under tracking/<key>/rstatus. Success is only logged; a failure
        // is logged and shown as a toast.
        FirebaseDatabase.getInstance().getReference()
                .child("tracking/" + key + "/rstatus")
                .setValue(status)
                .addOnSuccessListener(aVoid -> Log.d(TAG, "setRideStatus onDataChange: value updated"))
                .addOnFailureListener(e -> {
                    Log.e(TAG, "setRideStatus onCancelled: " + e.getMessage());
                    Alerts.toast(requireContext(), e.getMessage());
                });
    }

    private void setPaymentStatus() {
        // Writes "1" under tracking/<key>/pstatus once the ride is marked paid. Results are
        // handled as in setRideStatus.
        FirebaseDatabase.getInstance().getReference()
                .child("tracking/" + key + "/pstatus")
                .setValue("1")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.d(TAG, "setRideStatus onDataChange: value updated");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "setRideStatus onCancelled: " + e.getMessage());
                        Alerts.toast(requireContext(), e.getMessage());
                    }
                });
    }

    private void updateUi() {
        textId.setText("ID:" + item.getUniqueId());
        textCreatedDate.setText("Created on "
                + Objects.requireNonNull(TimeUtils.getFormattedDateTime(item.getCreatedDate()))[0]);
        textRequestedDate.setText("Requested on "
                + Objects.requireNonNull(TimeUtils.getFormattedDateTime(item.getRequestedDate()))[0]);
        textName.setText(item.getCustomerName());
        textPickUpAddress.setText(item.getPickUpAddress());
        textDropUpAddress.setText(item.getDropUpAddress());
        textPassengers.setText(item.getTotalPassengers());
        textCash.setText("₹" + item.getAmount() + " (" + item.getPaymentStatus() + ")");
        textDistance.setText(item.getDistance() + "KM");
        textDuration.setText(item.getDuration());
        // An empty place is shown as "Not provided".
        textAddress.setText(item.getPlace().isEmpty() ? "Not provided" : item.getPlace());
        textPhone.setText(item.getCustomerPhone());

        // Update status and button visibility
        switch (item.getStatus()) {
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
                // Check payment status
                if (item.getPaymentStatus().toLowerCase().replace(" ", "").contains("due")
                        || item.getPaymentStatus().contains("0")) {
                    showPaymentDueState();
                } else {
                    showCompletedState();
                }
                break;
            default:
                showCompletedState();
                break;
        }
    }

    private void resetButtons() {
        // Every show method starts here so that only its own buttons end up visible.
        layoutSwipe.setVisibility(View.GONE);
        btnNavigate.setVisibility(View.GONE);
        btnStartTrip.setVisibility(View.GONE);
        btnMarkPickedUp.setVisibility(View.GONE);
        btnEndTrip.setVisibility(View.GONE);
        btnMarkPaid.setVisibility(View.GONE);
        btnShareLiveLocation.setVisibility(View.GONE);
    }

    private void showPendingState() {
        resetButtons();
        textStatus.setText(requireContext().getString(R.string.pending));
        // Only the pending state shows the accept and reject swipe row.
        layoutSwipe.setVisibility(View.VISIBLE);
    }

    private void showCanceledState() {
        resetButtons();
        textStatus.setText(requireContext().getString(R.string.canceled));
        btnNavigate.setVisibility(View.VISIBLE);
        // A canceled ride also stops being the current ride.
        new Prefs(getContext()).setCurrentRideId("");
    }

    private void showAcceptedState() {
        resetButtons();
        textStatus.setText(requireContext().getString(R.string.accepted));
        btnStartTrip.setVisibility(View.VISIBLE);
    }

    private void showTripStartedState() {
        // Shows the trip-started label with navigate and picked-up buttons; unlike
        // showRideInProgress it leaves the share-location button hidden.
        resetButtons();
        textStatus.setText(requireContext().getString(R.string.trip_started));
        btnNavigate.setVisibility(View.VISIBLE);
        btnMarkPickedUp.setVisibility(View.VISIBLE);
    }

    private void showRideInProgress() {
        resetButtons();
        textStatus.setText(requireContext().getString(R.string.trip_started));
        // Status "4" adds live-location sharing next to navigate and the picked-up button.
        btnShareLiveLocation.setVisibility(View.VISIBLE);
        btnNavigate.setVisibility(View.VISIBLE);
        btnMarkPickedUp.setVisibility(View.VISIBLE);
    }

    private void showOnRideState() {
        resetButtons();
        textStatus.setText(requireContext().getString(R.string.on_ride));
        btnNavigate.setVisibility(View.VISIBLE);
        btnEndTrip.setVisibility(View.VISIBLE);
    }

    private void showCompletedState() {
        resetButtons();
        textStatus.setText(requireContext().getString(R.string.completed));
        btnNavigate.setVisibility(View.VISIBLE);
    }

    private void showPaymentDueState() {
        // Builds on the completed view and adds Mark Paid, which sends status "7".
        showCompletedState();
        btnMarkPaid.setVisibility(View.VISIBLE);
    }

    private void getLocation() {
        // When MyLocationService has no location, lat and lng keep their earlier values.
        Location location = mLocationService.getLastBestLocation();
        if (location != null) {
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
        }
    }

    // Peek height: 60% of the screen height
    private int getPeekHeight() {
        // 60% of the full display height from the system resources, for example 1200 for a 2000 px
        // screen.
        return (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.6);
    }

    private int getHalfScreenHeight() {
        // Uses the same 60% factor as getPeekHeight, so a 2000 px screen also gives 1200.
        return (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.6);
    }
}
