/*
 * Callback for a click that identifies its ride by the integer id.
 */
package quabelia.city.driver.listener;

public interface ArrivalAlertListener {
    void onClicked(int rideId);
}
