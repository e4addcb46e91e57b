/*
 * Pairs an image URL with a title in two public fields, which are also reachable through getters
 * and setters that spell URL as Url.
 */
package quabelia.city.driver.models;

public class OrderProductModel {
    public String ImageURL;
    public String ImageTitle;

    public String getImageUrl() {
        return ImageURL;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageURL = imageUrl;
    }

    public String getImageTitle() {
        return ImageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.ImageTitle = imageTitle;
    }
}
