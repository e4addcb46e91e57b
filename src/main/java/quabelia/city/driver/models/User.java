/*
 * Plain holder with no serialization keys, filled one field at a time through its setters, with
 * any field never set staying null. Every value is a String, so wallet and rewards hold the
 * reply's text, and whoever does arithmetic with them parses them.
 */
package quabelia.city.driver.models;

/**
 * A customer of the store, filled field by field from the all_users reply.
 */
public class User {

    private String id;
    private String name;
    private String phone;
    private String email;
    private String wallet;
    private String rewards;
    /**
     * Held as given, and no status values are checked or mapped in this class.
     */
    private String status;
    /**
     * userCode is a separate field from id, so setting one leaves the other unchanged.
     */
    private String userCode;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public String getRewards() {
        return rewards;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
