package quabelia.city.driver.listener;

/**
 * Callback for a created trip, receiving a variable number of untyped values.
 */
public interface OnTripCreatedListener {
    void onTripCreated(Object... value);
}
