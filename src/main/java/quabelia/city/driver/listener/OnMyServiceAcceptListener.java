package quabelia.city.driver.listener;

/**
 * Callback for a checked-state change, giving the new state and the item's position.
 */
public interface OnMyServiceAcceptListener {
    void onChecked(boolean isChecked, int position);
}
