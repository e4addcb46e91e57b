package quabelia.city.driver.listener;

import quabelia.city.driver.models.DeliveryBoy;
import quabelia.city.driver.models.Order;

/**
 * Callback for an order action, receiving the order, its position, the action string and the
 * delivery boy.
 */
public interface OrderStatusUpdateListener {
    void onClicked(Order order, int position, String action, DeliveryBoy deliveryBoy);
}
