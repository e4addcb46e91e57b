package quabelia.city.driver.models;

/**
 * The reply of a Retrofit post: the "responce" (sic) flag and a message.
 */
public class PostResponse {

    private boolean responce;
    private String message;

    public boolean getResponce() {
        return responce;
    }

    public String getMessage() {
        return message;
    }
}
