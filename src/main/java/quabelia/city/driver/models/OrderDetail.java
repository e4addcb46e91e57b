package quabelia.city.driver.models;

/**
 * A line of an order, read by Gson from order_details.
 */
public class OrderDetail {

    private String product_image;
    private String product_name;
    private String price;
    private String qty;

    public String getProduct_image() {
        return product_image;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }
}
