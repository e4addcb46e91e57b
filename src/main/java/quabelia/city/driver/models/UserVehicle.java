/*
 * Gson maps number_plate, seat_capacity and vehicle_type_id through their annotations and the
 * other fields by their own names, so the same keys serve the server reply and the stored copy.
 * Every value is a String, and fields missing from the JSON stay null until a setter fills them.
 */
package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * The driver's vehicle: Gson reads get_vehicle's result with the keys update_vehicle sends,
 * and the whole object is kept under Prefs "user_vehicle".
 */
public class UserVehicle {

    private String brand;
    private String model;
    private String color;
    @SerializedName("number_plate")
    private String numberPlate;
    @SerializedName("seat_capacity")
    private String seatCapacity;
    @SerializedName("vehicle_type_id")
    private String vehicleTypeId;
    /**
     * This field has no annotation and has a setter but no getter here. Gson still writes it into
     * the stored copy under the name vehicleTypeImage and reads it back from there, while a server
     * reply fills it only if it carries that exact key.
     */
    private String vehicleTypeImage;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public void setNumberPlate(String numberPlate) {
        this.numberPlate = numberPlate;
    }

    public String getSeatCapacity() {
        return seatCapacity;
    }

    public void setSeatCapacity(String seatCapacity) {
        this.seatCapacity = seatCapacity;
    }

    public String getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(String vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public void setVehicleTypeImage(String vehicleTypeImage) {
        this.vehicleTypeImage = vehicleTypeImage;
    }
}
