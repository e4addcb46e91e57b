package quabelia.city.driver.models;

/**
 * An info page (about us, support, terms), read by Gson.
 */
public class Support {

    private String pg_title;
    private String pg_descri;

    public String getPg_title() {
        return pg_title;
    }

    public String getPg_descri() {
        return pg_descri;
    }
}
