/*
 * Plain holder with no serialization keys and a getter and setter per field, so callers fill it
 * one value at a time. Unset fields stay null, and every value, ids included, is a String.
 */
package quabelia.city.driver.models;

/**
 * A slider, banner or featured item; type is the slider_type it was listed under.
 */
public class Slider {

    private String id;
    private String title;
    private String url;
    private String image;
    /**
     * Kept as a String like id, so anything numeric must be parsed by the caller.
     */
    private String categoryId;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
