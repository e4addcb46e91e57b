/*
 * Holds one Location as an event payload; the constructor and setter replace it and the getter
 * returns it.
 */
package quabelia.city.driver.eventbus;

import android.location.Location;

public class SendLocationToActivity {
    private Location mLocation;

    public SendLocationToActivity(Location location) {
        this.mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }
}
