package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * A payment from getpayment_transaction, read by Gson; amount and remarks are the keys
 * savepayment_transaction stores.
 */
public class Transaction {

    private String amount;
    private String remarks;
    @SerializedName("created_date")
    private String date;

    public String getAmount() {
        return amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getDate() {
        return date;
    }
}
