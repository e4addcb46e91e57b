/*
 * Callback that hands the selected DeliveryBoy object to the listener.
 */
package quabelia.city.driver.listener;

import quabelia.city.driver.models.DeliveryBoy;

public interface OnDeliveryBoySelectListener {
    void onSelected(DeliveryBoy deliveryBoy);
}
