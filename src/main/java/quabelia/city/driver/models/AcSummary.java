package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * An order row of get_accountsummary, read by Gson with the order keys.
 */
public class AcSummary {

    @SerializedName("sale_id")
    private String saleId;
    @SerializedName("total_amount")
    private String totalAmount;
    @SerializedName("payment_method")
    private String paymentMethod;
    @SerializedName("on_date")
    private String onDate;

    public String getSaleId() {
        return saleId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getOnDate() {
        return onDate;
    }
}
