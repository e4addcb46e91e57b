package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * A notification from get_notifications, read by Gson.
 */
public class Notification {

    private String title;
    private String body;
    @SerializedName("created_date")
    private String date;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }
}
