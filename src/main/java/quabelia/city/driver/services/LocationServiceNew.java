package quabelia.city.driver.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.utils.Const;
import quabelia.city.driver.utils.NotificationHelper;
import quabelia.city.driver.utils.Permission;

/**
 * Foreground service that runs while the driver is online (DashboardActivity starts and stops
 * it): it shows the ongoing "online" notification and keeps LocationManager updates running, so
 * the screens' last known location stays fresh.
 */
public class LocationServiceNew extends Service {

    private static final long UPDATE_INTERVAL = 10000;

    private LocationManager mLocationManager;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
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

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A location service may not run in the foreground without the location permission.
        if (!Permission.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        NotificationHelper notificationHelper = new NotificationHelper(this,
                Const.NOTIFICATION_CHANNEL_BG_ID, Const.NOTIFICATION_CHANNEL_BG_NAME);
        startForeground(NotificationHelper.ChannelId.LOCATION_ID, notificationHelper.createForegroundNotification(
                new Intent(this, DashboardActivity.class), getString(R.string.app_name), getString(R.string.online)));
        mLocationManager.removeUpdates(mLocationListener);
        for (String provider : mLocationManager.getProviders(true)) {
            mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, mLocationListener);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
