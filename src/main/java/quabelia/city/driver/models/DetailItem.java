package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * A product specification: a title and its details. Gson reads the server's rows, which hold
 * the key and value that editProduct2 sends as detail_key and detail_value.
 */
public class DetailItem {

    @SerializedName("detail_key")
    private String title;
    @SerializedName("detail_value")
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
