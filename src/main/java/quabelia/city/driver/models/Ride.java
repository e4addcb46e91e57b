/*
 * Holds one ride record as strings filled by Gson, with most fields bound to JSON keys through
 * SerializedName and the rest matched by field name. Besides pickup and drop-off names and
 * coordinates, it keeps the passenger count, distance, duration, amount, ride and payment status,
 * return-trip fields and identifiers. It also holds customer name, phone and a token read from
 * user_gcm_code. Nothing is parsed or checked: numbers, coordinates and dates are all text, and
 * any key missing from the JSON leaves its field null.
 */
package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

public class Ride {

    /**
     * This field has no annotation, so under Gson's default naming it reads the key id. The same
     * holds for place, otp, distance, duration and amount below.
     */
    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("pickup_name")
    private String pickUpAddress;
    @SerializedName("dropup_name")
    private String dropUpAddress;
    /**
     * Coordinates arrive as strings, so a map or distance routine must parse them, for example
     * "12.97" to 12.97 via Double.parseDouble. Null or blank values must be handled first, since
     * parsing them throws.
     */
    @SerializedName("pickup_latitude")
    private String pickUpLat;
    @SerializedName("pickup_longitude")
    private String pickUpLong;
    @SerializedName("dropup_latitude")
    private String dropUpLat;
    @SerializedName("dropup_longitude")
    private String dropUpLong;
    private String place;
    private String otp;
    /**
     * The passenger count is text read under number_people, so convert it before any arithmetic.
     */
    @SerializedName("number_people")
    private String totalPassengers;
    private String distance;
    private String duration;
    /**
     * Distance, duration and amount carry no unit or numeric type here, so whatever units the JSON
     * uses are kept as they arrive.
     */
    private String amount;
    @SerializedName("tripimage")
    private String tripImage;
    /**
     * Ride status and payment status are separate raw strings, so one can change without the
     * other. This class imposes no allowed set of values.
     */
    @SerializedName("status_ride")
    private String status;
    @SerializedName("status_payment")
    private String paymentStatus;
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("id_payment_method")
    private String paymentMethodId;
    /**
     * The return-trip keys are matched verbatim as retrun_date and retrun_hour, so only the Java
     * names can change. The annotation strings must stay as written.
     */
    @SerializedName("retrun_date")
    private String returnDate;
    @SerializedName("retrun_hour")
    private String returnHour;
    @SerializedName("return_status")
    private String returnSatus;
    /**
     * rydeType reads the ridetype key, and its getter and setter keep the field's own spelling.
     */
    @SerializedName("ridetype")
    private String rydeType;
    /**
     * uniqueId comes from rideuniqueno and is separate from id, which reads the id key.
     */
    @SerializedName("rideuniqueno")
    private String uniqueId;
    @SerializedName("created_date")
    private String createdDate;
    /**
     * requestedDate reads the riderequest key and createdDate reads created_date. Both are
     * unparsed text, so ordering them requires parsing with the server's format.
     */
    @SerializedName("riderequest")
    private String requestedDate;
    /**
     * Despite its name, this field is filled from vehicle_type_id.
     */
    @SerializedName("vehicle_type_id")
    private String vehicleType;

    /**
     * The last three fields read user_ keys, so they are filled only when the JSON for a ride
     * includes those values. Otherwise they remain null.
     */
    @SerializedName("user_fullname")
    private String customerName;
    @SerializedName("user_phone")
    private String customerPhone;
    @SerializedName("user_gcm_code")
    private String fcmToken;

    /**
     * Gson instantiates through this no-argument constructor when present, then writes each
     * matching key straight into the private fields.
     */
    public Ride() {
    }

    /**
     * All thirty String arguments come in field-declaration order, so any swapped pair compiles
     * without warning. The customer name, phone and token come last.
     */
    public Ride(String id, String userId, String pickUpAddress, String dropUpAddress, String pickUpLat, String pickUpLong, String dropUpLat, String dropUpLong, String place, String otp, String totalPassengers, String distance, String duration, String amount, String tripImage, String status, String paymentStatus, String storeId, String paymentMethodId, String returnDate, String returnHour, String returnSatus, String rydeType, String uniqueId, String createdDate, String requestedDate, String vehicleType, String customerName, String customerPhone, String fcmToken) {
        this.id = id;
        this.userId = userId;
        this.pickUpAddress = pickUpAddress;
        this.dropUpAddress = dropUpAddress;
        this.pickUpLat = pickUpLat;
        this.pickUpLong = pickUpLong;
        this.dropUpLat = dropUpLat;
        this.dropUpLong = dropUpLong;
        this.place = place;
        this.otp = otp;
        this.totalPassengers = totalPassengers;
        this.distance = distance;
        this.duration = duration;
        this.amount = amount;
        this.tripImage = tripImage;
        this.status = status;
        this.paymentStatus = paymentStatus;
        this.storeId = storeId;
        this.paymentMethodId = paymentMethodId;
        this.returnDate = returnDate;
        this.returnHour = returnHour;
        this.returnSatus = returnSatus;
        this.rydeType = rydeType;
        this.uniqueId = uniqueId;
        this.createdDate = createdDate;
        this.requestedDate = requestedDate;
        this.vehicleType = vehicleType;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.fcmToken = fcmToken;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public String getDropUpAddress() {
        return dropUpAddress;
    }

    public void setDropUpAddress(String dropUpAddress) {
        this.dropUpAddress = dropUpAddress;
    }

    public String getPickUpLat() {
        return pickUpLat;
    }

    public void setPickUpLat(String pickUpLat) {
        this.pickUpLat = pickUpLat;
    }

    public String getPickUpLong() {
        return pickUpLong;
    }

    public void setPickUpLong(String pickUpLong) {
        this.pickUpLong = pickUpLong;
    }

    public String getDropUpLat() {
        return dropUpLat;
    }

    public void setDropUpLat(String dropUpLat) {
        this.dropUpLat = dropUpLat;
    }

    public String getDropUpLong() {
        return dropUpLong;
    }

    public void setDropUpLong(String dropUpLong) {
        this.dropUpLong = dropUpLong;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getTotalPassengers() {
        return totalPassengers;
    }

    public void setTotalPassengers(String totalPassengers) {
        this.totalPassengers = totalPassengers;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTripImage() {
        return tripImage;
    }

    public void setTripImage(String tripImage) {
        this.tripImage = tripImage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public String getReturnHour() {
        return returnHour;
    }

    public void setReturnHour(String returnHour) {
        this.returnHour = returnHour;
    }

    public String getReturnSatus() {
        return returnSatus;
    }

    public void setReturnSatus(String returnSatus) {
        this.returnSatus = returnSatus;
    }

    public String getRydeType() {
        return rydeType;
    }

    public void setRydeType(String rydeType) {
        this.rydeType = rydeType;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
