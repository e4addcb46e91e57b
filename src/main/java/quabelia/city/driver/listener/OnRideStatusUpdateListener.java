package quabelia.city.driver.listener;

/**
 * Two-outcome result of a ride status update; NewRideFragment implements it to react.
 */
public interface OnRideStatusUpdateListener {
    void onSuccess(String status);

    void onFailure(String msg);
}
