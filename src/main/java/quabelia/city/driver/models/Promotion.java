package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion request from get_promotionrequest, read by Gson. title, descsription (sic) and
 * request_for are the keys add_promotionrequest sends.
 */
public class Promotion {

    private String title;
    @SerializedName("descsription")
    private String desc;
    @SerializedName("request_for")
    private String requestFor;
    @SerializedName("request_date")
    private String requestDate;
    @SerializedName("request_status")
    private String requestStatus;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getRequestFor() {
        return requestFor;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestStatus() {
        return requestStatus;
    }
}
