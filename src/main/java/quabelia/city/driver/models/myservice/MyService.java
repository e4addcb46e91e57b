package quabelia.city.driver.models.myservice;

/**
 * A service category; assinged (sic, as the server spells it) is "0" when the store does not
 * offer it.
 */
public class MyService {

    private int id;
    private String title;
    private String assinged;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAssinged() {
        return assinged;
    }

    public void setAssinged(String assinged) {
        this.assinged = assinged;
    }
}
