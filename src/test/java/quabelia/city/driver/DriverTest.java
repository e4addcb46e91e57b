package quabelia.city.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.services.LocationService;

/**
 * Base of the ride tests: a signed-in driver whose device has a location fix, whose language is
 * chosen, and whose screens get the LocationService when they bind it.
 */
public abstract class DriverTest extends AppTest {

    protected Application app;
    protected Store driver;

    protected void signInDriver() {
        driver = signIn("3");
        app = RuntimeEnvironment.getApplication();
        SharedPref.putString(app, "Language", "en");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        moveTo(22.57, 88.36);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                Robolectric.setupService(LocationService.class).onBind(null));
    }

    /** A location fix from GPS. */
    protected void moveTo(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
