package quabelia.city.driver.models;

/**
 * A delivery person from the delivery_boy reply. position is the order row it was picked for;
 * it is kept with the pick in Prefs "delivery_boy_name".
 */
public class DeliveryBoy {

    private String id;
    private String name;
    private int position;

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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
