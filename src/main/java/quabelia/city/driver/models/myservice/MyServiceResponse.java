package quabelia.city.driver.models.myservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The get_myservices reply: the "response" flag and the service categories in "data".
 */
public class MyServiceResponse {

    private boolean response;
    @SerializedName("data")
    private List<MyService> myServices;

    public boolean getResponse() {
        return response;
    }

    public List<MyService> getMyServices() {
        return myServices;
    }
}
