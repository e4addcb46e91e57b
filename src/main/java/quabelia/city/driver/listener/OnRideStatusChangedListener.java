package quabelia.city.driver.listener;

/**
 * Callback that reports a ride's new status string, keyed by the ride id.
 */
public interface OnRideStatusChangedListener {
    void onChanged(int rideId, String status);
}
