/*
 * Clients bind to get the instance through LocalBinder, then call requestLocationUpdates with the
 * tracking key and ride id before any fix can be written. The listener forwards each fix to
 * onNewLocation. Either removeLocationUpdates or onDestroy unregisters the listener.
 */
package quabelia.city.driver.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import quabelia.city.driver.eventbus.SendLocationToActivity;
import quabelia.city.driver.utils.LocationUtils;
import quabelia.city.driver.utils.Permission;

import com.google.firebase.database.FirebaseDatabase;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Bound service that shares the driver's position during a ride. requestLocationUpdates takes
 * fixes from the framework LocationManager; each one is posted (sticky) as SendLocationToActivity
 * on EventBus and written to tracking/<key>/location in the Firebase database, where the
 * customer's app follows the ride. removeLocationUpdates stops them. LocationUtils' flag follows.
 */
public class LocationService extends Service {

    private static final String TAG = LocationService.class.getSimpleName();
    /**
     * Minimum time between fixes per provider, in milliseconds, so 5000 is five seconds. The
     * minimum distance passed with it is 0, so a fix can come even when the driver has not moved.
     */
    private static final long UPDATE_INTERVAL = 5000;

    private final IBinder mBinder = new LocalBinder();
    private LocationManager mLocationManager;
    private String mTrackingKey, mRideId;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        // The three below are abstract before API 30.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener and clears the flag when the service is destroyed, so fixes
        // stop arriving once it is gone.
        removeLocationUpdates();
        super.onDestroy();
    }

    /**
     * Call on the main thread. Without the location permission nothing starts.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(String trackingKey, String rideId) {
        // The key and ride id are stored before the permission check, so they change even when
        // updates do not start.
        mTrackingKey = trackingKey;
        mRideId = rideId;
        if (!Permission.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.e(TAG, "requestLocationUpdates: location permission not granted");
            return;
        }
        LocationUtils.setRequestingLocationUpdates(this, true);
        // Only enabled providers are registered, each with the same listener, so fixes from
        // several providers arrive interleaved. With no provider enabled, nothing arrives even
        // though the flag is already true.
        for (String provider : mLocationManager.getProviders(true)) {
            // Registering without a Looper uses the calling thread's Looper, which is why this
            // method must run on the main thread.
            mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, mLocationListener);
        }
    }

    public void removeLocationUpdates() {
        mLocationManager.removeUpdates(mLocationListener);
        LocationUtils.setRequestingLocationUpdates(this, false);
    }

    private void onNewLocation(Location location) {
        // The post is sticky, so a subscriber that registers after this fix still receives the
        // latest one.
        EventBus.getDefault().postSticky(new SendLocationToActivity(location));
        Map<String, Object> value = new HashMap<>();
        value.put("lat", location.getLatitude());
        value.put("lng", location.getLongitude());
        value.put("ride_id", mRideId);
        // setValue replaces the whole location node with lat, lng and ride_id each time, so the
        // database holds only the latest fix.
        FirebaseDatabase.getInstance().getReference().child("tracking/" + mTrackingKey + "/location").setValue(value);
    }
}
