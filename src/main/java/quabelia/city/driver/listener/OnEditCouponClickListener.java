/*
 * Callback for an edit click on a coupon, receiving that coupon object.
 */
package quabelia.city.driver.listener;

import quabelia.city.driver.models.Coupon;

public interface OnEditCouponClickListener {
    void onClicked(Coupon coupon);
}
