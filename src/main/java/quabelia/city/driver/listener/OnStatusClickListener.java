package quabelia.city.driver.listener;

import quabelia.city.driver.models.Product;

/**
 * Callback for a status click on a product at a list position.
 */
public interface OnStatusClickListener {
    void onClicked(Product product, int position);
}
