/*
 * Callback after a deal is deleted, receiving the deal and its list position.
 */
package quabelia.city.driver.listener;

import quabelia.city.driver.models.Deal;

public interface OnDealDeletedListener {
    void onDeleted(Deal deal, int position);
}
