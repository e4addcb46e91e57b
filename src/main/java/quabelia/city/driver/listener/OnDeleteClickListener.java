/*
 * Callback for a delete click on a product at a list position.
 */
package quabelia.city.driver.listener;

import quabelia.city.driver.models.Product;

public interface OnDeleteClickListener {
    void onClicked(Product product, int position);
}
