/*
 * Shows an incoming ride in a bottom sheet and lets the driver accept or reject it. The ride and
 * location come from getInstance, and pickup distance and duration come from setData; updateUi
 * reads all of them once, when the view is created. Each button opens a confirmation dialog, and
 * RideApiHelper.updateStatus then reports back through onSuccess or onFailure. A success with
 * status "3" sends a notification whose result arrives in onCompleted, which opens
 * RideDetailsActivity; other statuses close the host activity. Successful statuses other than "7"
 * and "8" are also written to a Firebase tracking node whose key onSuccess builds.
 */
package quabelia.city.driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.bg_tasks.SendNotification;
import quabelia.city.driver.acts.driver.RideDetailsActivity;
import quabelia.city.driver.listener.OnRideStatusUpdateListener;
import quabelia.city.driver.listener.OnTaskCompletedListener;
import quabelia.city.driver.models.Ride;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.helper.RideApiHelper;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.database.FirebaseDatabase;

public class NewRideFragment extends BottomSheetDialogFragment implements OnRideStatusUpdateListener, OnTaskCompletedListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * Every getInstance call shares this field, so one fragment object is reused across ride
     * offers.
     */
    private static NewRideFragment mInstance;
    private Context mContext;
    /**
     * onSuccess sets key and setRideStatus reads it, and setRideStatus is only called after key is
     * set.
     */
    private String mPickupDistance, mPickupDuration, key;
    private ImageView btnBack;
    private TextView textPickUpAddress, textDropAtAddress, textCash, textDistance, textDuration, btnReject;
    private TextView btnAccept, textPickupDistance, textPickupDuration;
    private ProgressBar progressBar;
    private Ride mRide;
    private Location mLocation;
    private RideApiHelper mRideApiHelper;

    /**
     * Private, so instances come only from getInstance.
     */
    private NewRideFragment(Ride ride, Location location) {
        mRide = ride;
        mLocation = location;
    }

    /**
     * Only one shared instance exists. Each call gives it the ride and location passed, which it
     * shows when it is shown next.
     */
    public static NewRideFragment getInstance(Context ctx, Ride ride, Location location) {
        if (mInstance == null) {
            mInstance = new NewRideFragment(ride, location);
        } else {
            mInstance.mRide = ride;
            mInstance.mLocation = location;
        }
        return mInstance;
    }

    /**
     * Only updateUi reads these values, during onCreateView, so call this before the sheet is
     * shown; later calls don't change a sheet that is already open.
     */
    public void setData(String pickupDistance, String pickupDuration) {
        this.mPickupDistance = pickupDistance;
        this.mPickupDuration = pickupDuration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        mContext = getContext();
        // Created in each onCreate with this fragment as its listener, so status results from the
        // helper arrive in onSuccess and onFailure.
        mRideApiHelper = new RideApiHelper(mContext);
        mRideApiHelper.setOnRideStatusUpdateListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_new_ride, container, false);
        // initViews must run before updateUi and createEvents, which use the views it looks up.
        initViews(view);
        updateUi();
        createEvents();
        return view;
    }

    private void initViews(View parentView) {
        textPickUpAddress = parentView.findViewById(R.id.textPickUpAddress);
        textDropAtAddress = parentView.findViewById(R.id.textDropAtAddress);
        textCash = parentView.findViewById(R.id.textCash);
        textDistance = parentView.findViewById(R.id.textDistance);
        textDuration = parentView.findViewById(R.id.textDuration);
        btnReject = parentView.findViewById(R.id.btnReject);
        btnAccept = parentView.findViewById(R.id.btnAccept);
        textPickupDistance = parentView.findViewById(R.id.textPickupDistance);
        textPickupDuration = parentView.findViewById(R.id.textPickupDuration);
        progressBar = parentView.findViewById(R.id.progressBar);
        btnBack = parentView.findViewById(R.id.btnBack);
    }

    private void updateUi() {
        textPickupDistance.setText("Pickup distance " + mPickupDistance);
        textPickupDuration.setText(" " + mPickupDuration);
        textPickUpAddress.setText(mRide.getPickUpAddress());
        textDropAtAddress.setText(mRide.getDropUpAddress());
        // For example, an amount of 250 with payment status cash shows as ₹250 (cash).
        textCash.setText("₹" + mRide.getAmount() + " (" + mRide.getPaymentStatus() + ")");
        // A distance of 4.5 shows as 4.5KM, with no space before the unit.
        textDistance.setText(mRide.getDistance() + "KM");
        textDuration.setText(mRide.getDuration());
    }

    private void createEvents() {
        // "2" rejects and "3" accepts; onSuccess branches on these same strings.
        btnReject.setOnClickListener(v -> updateStatus("2"));
        btnAccept.setOnClickListener(v -> updateStatus("3"));
        btnBack.setOnClickListener(v -> dismiss());
    }

    private void updateStatus(String status) {
        // Both buttons ask for confirmation first, and choosing No sends nothing.
        new AlertDialog.Builder(mContext)
                .setMessage("Do you really want to perform this action?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    dialog.dismiss();
                    // The update is sent only when the ride has an FCM token; a null or empty
                    // token shows the no-internet dialog and sends no update.
                    if (!TextUtils.isEmpty(mRide.getFcmToken())) {
                        // The coordinates are sent as decimal strings taken from the location
                        // given to getInstance, so mLocation must be non-null here.
                        mRideApiHelper.updateStatus(mRide, status, String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()));
                    } else {
                        Alerts.dialogNoInternet(mContext);
                    }

                }).setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onSuccess(String status) {
        // The user id and store id are joined with no separator; for example, user 12 and store 7
        // give the key 127.
        key = mRide.getUserId() + Storage.userStoreId(mContext);
        Log.d(TAG, "updateStatus: key = " + key);
        // On acceptance the progress bar stays visible until onCompleted hides it.
        if (status.equals("3")) {
            SendNotification sendNotification = new SendNotification();
            // Makes this fragment the notification task's listener so that its result reaches
            // onCompleted.
            sendNotification.onTaskCompletedListener = this;
            mRideApiHelper.sendNotification(mRide, String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()), sendNotification);
        } else if (status.equals("2")) {
            progressBar.setVisibility(View.GONE);
            Transitions.finishActivity(mContext);
        } else {
            progressBar.setVisibility(View.GONE);
            Transitions.finishActivity(mContext);
        }
        // Statuses "7" and "8" skip the Firebase write; "2", "3" and all others are written under
        // the key built above.
        if (!status.equals("7") && !status.equals("8")) {
            setRideStatus(status);
        }
    }

    @Override
    public void onFailure(String msg) {
        // A failed update hides progress, shows the message as a toast and closes the host
        // activity.
        progressBar.setVisibility(View.GONE);
        Alerts.toast(mContext, msg);
        Transitions.finishActivity(mContext);
    }

    @Override
    public void onCompleted(String response) {
        progressBar.setVisibility(View.GONE);
        Log.d(TAG, "onCompleted: response = " + response);
        try {
            // Any non-empty response counts as a sent notification; a null response throws here,
            // and the catch shows its message as a toast.
            if (response.length() > 0) {
                Log.d(TAG, "onCompleted: notification sent successfully");
                moveToDetails();
            } else {
                Alerts.toast(mContext, "Failed to send acceptance alert");
            }
        } catch (Exception e) {
            Log.e(TAG, "onCompleted: " + e.getMessage());
            Alerts.toast(mContext, e.getMessage());
        }
    }

    private void setRideStatus(String status) {
        // Writes the status string to tracking/<key>/rstatus; for example, key 127 and status "3"
        // set tracking/127/rstatus to "3". Success is only logged, while failure is logged and
        // toasted.
        FirebaseDatabase.getInstance().getReference().child("tracking/" + key + "/rstatus").setValue(status)
                .addOnSuccessListener(aVoid -> {
                    Log.d(TAG, "setRideStatus onDataChange: value updated");
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "setRideStatus onCancelled: " + e.getMessage());
                    Alerts.toast(mContext, e.getMessage());
                });
    }

    private void moveToDetails() {
        // Passes the ride id as the ride_id extra, then closes the host activity.
        startActivity(new Intent(mContext, RideDetailsActivity.class)
                .putExtra("ride_id", mRide.getId()));
        Transitions.finishActivity(mContext);
    }
}
