package quabelia.city.driver.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device location for a screen, from the framework LocationManager: connectAPI starts updates
 * from every enabled provider (call it on the main thread), stopLocationUpdates ends them, and
 * getLastBestLocation gives the newest fix known. Without the location permission nothing starts
 * and the location is null.
 */
public class MyLocationService {

    private Context context;
    private LocationManager locationManager;
    private Location lastLocation;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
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

    public MyLocationService(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void connectAPI() {
        if (!Permission.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION))
            return;
        for (String provider : locationManager.getProviders(true))
            locationManager.requestLocationUpdates(provider, 5000, 0, listener);
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(listener);
    }

    @SuppressLint("MissingPermission")
    public Location getLastBestLocation() {
        if (!Permission.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION))
            return null;
        Location best = lastLocation;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }
}
