/*
 * Callback for a delete click on a coupon at a list position.
 */
package quabelia.city.driver.listener;

import quabelia.city.driver.models.Coupon;

public interface OnDeleteCouponClickListener {
    void onClicked(Coupon coupon, int position);
}
