/*
 * Plain holder for one vehicle type, where callers set each field, and all fields but selected
 * stay null until set.
 */
package quabelia.city.driver.models;

/**
 * A vehicle type offered by get_vehicle_type; selected marks the one picked in the list.
 */
public class Vehicle {

    private String id;
    private String name;
    private String image;
    /**
     * Starts false and changes only through setSelected, so keeping a single item selected is left
     * to the caller.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
