/*
 * Holds one bar-code request as Gson reads it. Each field takes the JSON key named in its
 * annotation, and with only getters and no setters the values come from parsing alone.
 */
package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * A request to add a product by its bar code (get_productrequest).
 */
public class ScannedProduct {

    @SerializedName("request_id")
    private String requestId;
    @SerializedName("bar_code")
    private String barCode;
    @SerializedName("request_date")
    private String requestDate;
    @SerializedName("request_status")
    private String requestStatus;

    public String getRequestId() {
        return requestId;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestStatus() {
        return requestStatus;
    }
}
