package quabelia.city.driver.models;

public class Industry {

    private String id;
    private String name;
    private String serviceType;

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

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Spinners show the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
