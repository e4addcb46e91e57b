package quabelia.city.driver.models;

/**
 * An order or appointment. Fields carry the server's key names, so Gson fills them from the
 * dashboard reply and MySalesActivity assigns them directly.
 */
public class Order {

    public String sale_id;
    public String user_id;
    public String on_date;
    public String delivery_time_from;
    public String delivery_time_to;
    public String status;
    public String note;
    public String is_paid;
    public String total_amount;
    public String total_rewards;
    public String total_kg;
    public String total_items;
    public String socity_id;
    public String delivery_address;
    public String location_id;
    public String delivery_charge;
    public String new_store_id;
    public String assign_to;
    public String payment_method;
    public String user_fullname;
    public String user_phone;
    public String pincode;
    public String house_no;
    public String socity_name;
    public String receiver_name;
    public String receiver_mobile;
    public String delivery_type;

    public String getSale_id() {
        return sale_id;
    }

    public String getOn_date() {
        return on_date;
    }

    public String getDelivery_time_from() {
        return delivery_time_from;
    }

    public String getDelivery_time_to() {
        return delivery_time_to;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public String getAssign_to() {
        return assign_to;
    }

    public void setAssign_to(String assign_to) {
        this.assign_to = assign_to;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getPincode() {
        return pincode;
    }

    public String getSocity_name() {
        return socity_name;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public String getReceiver_mobile() {
        return receiver_mobile;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    private String tempDeliveryBoy;
    private boolean pending;
    /** Marker rows that head the other orders and the pending orders in the list. */
    private boolean falseOrder;
    private boolean falsePendingOrder;

    public String getTempDeliveryBoy() {
        return tempDeliveryBoy;
    }

    public void setTempDeliveryBoy(String tempDeliveryBoy) {
        this.tempDeliveryBoy = tempDeliveryBoy;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isFalseOrder() {
        return falseOrder;
    }

    public void setFalseOrder(boolean falseOrder) {
        this.falseOrder = falseOrder;
    }

    public boolean isFalsePendingOrder() {
        return falsePendingOrder;
    }

    public void setFalsePendingOrder(boolean falsePendingOrder) {
        this.falsePendingOrder = falsePendingOrder;
    }
}
