package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon from get_couponlist, read by Gson with the keys add_coupons and edit_coupons send.
 */
public class Coupon {

    @SerializedName("coupon_id")
    private String id;
    @SerializedName("coupon_title")
    private String name;
    @SerializedName("coupon_code")
    private String code;
    private String value;
    @SerializedName("cart_value")
    private String cartValue;
    @SerializedName("restriction")
    private String usesRestriction;
    @SerializedName("from")
    private String fromDate;
    @SerializedName("to")
    private String toDate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public String getCartValue() {
        return cartValue;
    }

    public String getUsesRestriction() {
        return usesRestriction;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
