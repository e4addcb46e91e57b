/*
 * Gson maps each annotated field to the JSON key in its annotation, and maps the rest (address,
 * rewards and the flags) to their field names. This holds when reading the login data and when
 * writing or reading the stored copy. Keys present in the JSON overwrite the defaults, while
 * absent keys leave Strings null and flags false. Every server value is a String, so callers parse
 * or compare charges, amounts, times and statuses. Fields with a getter and no setter here (id,
 * image, storeCode, serviceType, subscriptionType, industryName) change only when new JSON is
 * parsed.
 */
package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in partner account, filled by Gson from the login "data" object and kept as JSON
 * under Prefs "user_store". Keys follow the fields the app sends to signupstore and updateProfile
 * (user_fullname is the store name, user_name the contact name). The boolean flags have no server
 * key: the sign-in screens set them from isonline, is_email_varified, ... and they live only in
 * the stored copy.
 */
public class Store {

    /**
     * The annotation strings must match the server's keys letter for letter. Renaming a Java field
     * has no effect on the JSON. Changing an annotation loses that value on the next parse, and
     * also in any copy stored under the old key.
     */
    @SerializedName("user_id")
    private String id;
    @SerializedName("user_fullname")
    private String storeName;
    @SerializedName("user_name")
    private String contactName;
    /**
     * There is no annotation, so the JSON key is the field name itself, and renaming this field
     * changes the key Gson looks for.
     */
    private String address;
    /**
     * The JSON key pincode fills zipCode, and the stored copy is written under pincode as well,
     * not under the field name.
     */
    @SerializedName("pincode")
    private String zipCode;
    @SerializedName("user_phone")
    private String mobile;
    @SerializedName("user_email")
    private String email;
    @SerializedName("user_image")
    private String image;
    @SerializedName("user_code")
    private String storeCode;
    @SerializedName("service_type")
    private String serviceType;
    @SerializedName("kyc_status")
    private String kycStatus;
    /**
     * Both statuses have setters, so callers can change them in the object, which keeps whatever
     * value was set last.
     */
    @SerializedName("user_status")
    private String userStatus;
    @SerializedName("expiry_date")
    private String expiryDate;
    @SerializedName("subscription_type")
    private String subscriptionType;
    @SerializedName("industry_name")
    private String industryName;
    @SerializedName("service_area")
    private String serviceArea;
    @SerializedName("service_area_distance")
    private String serviceAreaDistance;
    /**
     * Gson reads a JSON number here as its text, so a charge sent as 20 arrives as "20", and
     * callers parse it before doing arithmetic.
     */
    @SerializedName("deliverycharge")
    private String deliveryCharge;
    @SerializedName("minorderamount")
    private String minOrderAmount;
    /**
     * Times are kept as the server's text, and this class neither checks nor parses any format.
     */
    @SerializedName("opening_time")
    private String openingTime;
    @SerializedName("closing_time")
    private String closingTime;
    @SerializedName("time_slot")
    private String timeSlot;
    /**
     * upiId and the upiPayment flag are separate fields, so setting one leaves the other as it
     * was.
     */
    @SerializedName("upi_id")
    private String upiId;
    private String rewards;
    @SerializedName("onlinepayment")
    private String onlinePayment;
    @SerializedName("walletpayment")
    private String walletPayment;
    @SerializedName("updateinventory")
    private String inventory;
    /**
     * This is a String, not a boolean, so any on/off meaning is decided by the code that reads it.
     */
    @SerializedName("accept_sameday_delivery")
    private String acceptSameDayDeliveryRequest;
    /**
     * The key is used exactly as written here, and it has to stay that way to keep matching the
     * server's reply and the copies already stored.
     */
    @SerializedName("home_deilvery")
    private String homeDeliveryStatus;

    /**
     * The flags carry no annotation, so when the object is saved Gson writes them under these
     * field names. Reading the stored copy finds them only under those names, and renaming one
     * turns its stored value back to false.
     */
    private boolean deliveryChargeOn;
    private boolean deliveryScheduleOn;
    private boolean rewardsOn;
    private boolean upiPayment;
    private boolean online;
    private boolean emailVerified;
    private boolean mobileVerified;
    /**
     * Starts as false and stays false after parsing the login data, unless a setter or a stored
     * copy gives another value.
     */
    private boolean vehicleAdded;

    public String getId() {
        return id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getKycStatus() {
        return kycStatus;
    }

    public void setKycStatus(String kycStatus) {
        this.kycStatus = kycStatus;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public String getIndustryName() {
        return industryName;
    }

    public String getServiceArea() {
        return serviceArea;
    }

    public void setServiceArea(String serviceArea) {
        this.serviceArea = serviceArea;
    }

    public String getserviceAreaDistance() {
        return serviceAreaDistance;
    }

    public void setserviceAreaDistance(String serviceAreaDistance) {
        this.serviceAreaDistance = serviceAreaDistance;
    }

    public String getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(String deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public String getMinOrderAmount() {
        return minOrderAmount;
    }

    public void setMinOrderAmount(String minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public String getClosingTime() {
        return closingTime;
    }

    public void setClosingTime(String closingTime) {
        this.closingTime = closingTime;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getUpiId() {
        return upiId;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }

    public String getRewards() {
        return rewards;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public String getOnlinePayment() {
        return onlinePayment;
    }

    public void setOnlinePayment(String onlinePayment) {
        this.onlinePayment = onlinePayment;
    }

    public String getWalletPayment() {
        return walletPayment;
    }

    public void setWalletPayment(String walletPayment) {
        this.walletPayment = walletPayment;
    }

    public String getInventory() {
        return inventory;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }

    public String getAcceptSameDayDeliveryRequest() {
        return acceptSameDayDeliveryRequest;
    }

    public void setAcceptSameDayDeliveryRequest(String acceptSameDayDeliveryRequest) {
        this.acceptSameDayDeliveryRequest = acceptSameDayDeliveryRequest;
    }

    public String getHomeDeliveryStatus() {
        return homeDeliveryStatus;
    }

    public void setHomeDeliveryStatus(String homeDeliveryStatus) {
        this.homeDeliveryStatus = homeDeliveryStatus;
    }

    /**
     * Each is-getter returns its flag as last set or as read from the stored copy. Nothing here
     * ties a flag to the matching String field, such as deliveryCharge.
     */
    public boolean isDeliveryChargeOn() {
        return deliveryChargeOn;
    }

    public void setDeliveryChargeOn(boolean deliveryChargeOn) {
        this.deliveryChargeOn = deliveryChargeOn;
    }

    public boolean isDeliveryScheduleOn() {
        return deliveryScheduleOn;
    }

    public void setDeliveryScheduleOn(boolean deliveryScheduleOn) {
        this.deliveryScheduleOn = deliveryScheduleOn;
    }

    public boolean isRewardsOn() {
        return rewardsOn;
    }

    public void setRewardsOn(boolean rewardsOn) {
        this.rewardsOn = rewardsOn;
    }

    public boolean isUpiPayment() {
        return upiPayment;
    }

    public void setUpiPayment(boolean upiPayment) {
        this.upiPayment = upiPayment;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public boolean isMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(boolean mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public boolean isVehicleAdded() {
        return vehicleAdded;
    }

    public void setVehicleAdded(boolean vehicleAdded) {
        this.vehicleAdded = vehicleAdded;
    }
}
