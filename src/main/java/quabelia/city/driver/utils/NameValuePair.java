/*
 * Holds a public, mutable pair of strings: a name and a value.
 */
package quabelia.city.driver.utils;

public class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String _name, String _value) {
        name = _name;
        value = _value;
    }

}
