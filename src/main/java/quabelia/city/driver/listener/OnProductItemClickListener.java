package quabelia.city.driver.listener;

import quabelia.city.driver.models.Product;

/**
 * Callback for a click on a product, receiving that product object.
 */
public interface OnProductItemClickListener {
    void onClicked(Product product);
}
