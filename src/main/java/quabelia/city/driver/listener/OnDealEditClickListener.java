/*
 * Callback for an edit click on a deal, receiving that deal object.
 */
package quabelia.city.driver.listener;

import quabelia.city.driver.models.Deal;

public interface OnDealEditClickListener {
    void onClicked(Deal deal);
}
