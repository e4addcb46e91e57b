/*
 * Callback for a barcode-add click on a product at a list position.
 */
package quabelia.city.driver.listener;

import quabelia.city.driver.models.Product;

public interface OnAddBarCodeClickListener {
    void onClicked(Product product, int position);
}
