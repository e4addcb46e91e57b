/*
 * Holds the app's shared string and int constants: notification channel names and IDs, messaging
 * topics, SharedPreferences keys, status codes, keys for request parameters and extras, request
 * codes and one broadcast action. Most codes are strings made of digits, so callers compare them
 * with equals rather than as numbers. Some groups reuse the same digits, so a value only has
 * meaning together with the group it is checked against.
 */
package quabelia.city.driver.utils;

public class Const {

    public static final String APP_NAME = "City Ride Driver";
    public static final String APP_LINK = "https://bit.ly/ExamplePartnerApp";
    /**
     * Package-private. Prefs opens its single SharedPreferences file under this name, so changing
     * APP_NAME moves every saved setting to a new, empty file.
     */
    static final String SHARED_PREFERENCE_NAME = APP_NAME;
    public static final String NOTIFICATION_CHANNEL_NAME = APP_NAME;
    public static final String NOTIFICATION_CHANNEL_ID = "General Notification";
    /**
     * NotificationHelper uses this as both the channel description and the content info of every
     * notification it builds.
     */
    public static final String NOTIFICATION_CHANNEL_DESC = "This is the primary notification_sound channel for " + APP_NAME;
    public static final String NOTIFICATION_CHANNEL_BG_NAME = "Background Service Notification";
    public static final String NOTIFICATION_CHANNEL_BG_ID = "2";
    public static final String NOTIFICATION_CHANNEL_BG_DESC = "This is the primary notification_sound channel for " + APP_NAME;
    public static final String RAZOR_PAY_CHECKOUT_THEME_COLOR = "#ff0000";
    public static final String TOPIC_MAIN = "topic_digitalgoddapartner";
    /**
     * Built from APP_NAME by lower-casing it and removing spaces: "City Ride Driver" becomes
     * "unregistered_users_cityridedriver".
     */
    public static final String TOPIC_UNREGISTERED_USERS = "unregistered_users_" + APP_NAME.toLowerCase().replace(" ", "");

    public static final int BUFFER_SIZE = 2048;

    public static final String PREF_USER = "img_profile";
    public static final String PREF_PROFILE_IMG_DATA = "profile_image_data";
    public static final String PREF_TEMP_FILE = "temp_file";
    public static final String PREF_APP_SETTING = "app_setting";
    public static final String PREF_ZIP_CODE = "zip_code";
    public static final String PREF_DELIVERY_BOY = "delivery_boy_name";
    public static final String PREF_KYC = "kyc";
    public static final String NOT_VERIFIED = "0";
    public static final String PENDING = "1";
    public static final String VERIFIED = "2";

    public static final String PREF_USER_STORE = "user_store";
    public static final String PREF_USER_VEHICLE = "user_vehicle";

    public static final String SERVICE_TYPE_SHOP_KEEPER = "1";
    public static final String SERVICE_TYPE_SERVICE_PERSON = "2";
    public static final String SERVICE_TYPE_DRIVER = "3";

    public static class VehicleType {
        public static final String TOTO = "3";
    }

    /**
     * Order states run from "0" to "4", with "10" and "11" outside that run. As strings, "10"
     * sorts before "2", so ordering these values needs parsing rather than string comparison.
     */
    public static final String STATE_PENDING = "0";
    public static final String STATE_ACCEPTED = "1";
    public static final String STATE_READY = "2";
    public static final String STATE_REJECTED = "3";
    public static final String STATE_DELIVERED = "4";
    public static final String STATE_SELECT_DELIVERY_BOY = "10";
    public static final String STATE_ASSIGN_DELIVERY_BOY = "11";


    public static final String KEY_DATA = "data";
    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "key_url";
    public static final String KEY_ID = "key_id";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_DESC = "description";
    public static final String KEY_STATUS = "key_status";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_POSITION = "position";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_ORDER_ID = "order_id";

    public static final String KEY_AMOUNT = "amount";

    /**
     * These are the app-type values. TOPIC_MAIN equals the partner value with "topic_" in front of
     * it.
     */
    public static final String TYPE_USER_APP = "digitalgodda";
    public static final String TYPE_PARTNER_APP = "digitalgoddapartner";
    public static final String KEY_APP_TYPE = "app_type";

    public static final String KEY_PRODUCT = "product";
    /**
     * KEY_DATA and ARRAY_DATA share the value "data", so both names read the same key.
     */
    public static final String ARRAY_DATA = "data";
    public static final String KEY_REQUIRE_ALL = "require_all";
    public static final String KEY_API_STORE_ID = "store_id";
    public static final String KEY_API_PRODUCT_ID = "product_id";
    public static final String KEY_API_RELATED_REQUIRED = "related_products_required";
    public static final String KEY_API_TOP_SELLING_PRODUCT = "top_selling_product";

    public static final String KEY_API_DATE = "date";
    public static final String KEY_API_CAT_ID = "cat_id";
    public static final String KEY_API_DEAL_PRODUCT = "dealproduct";
    public static final String KEY_API_PIC_CODE = "pincode";

    public static final String KEY_API_SEARCH = "search";

    public static final String KEY_API_CREATED_BY = "created_by";
    public static final String KEY_API_PARENT = "parent";

    public static final String KEY_API_CALLED_FOR = "called_for";
    public static final String KEY_API_COUPON_ID = "coupon_id";

    /**
     * These int codes are only useful while they stay distinct from one another. This group uses
     * 100 and 1000 to 1008, and the later group uses 300 and 400 to 402.
     */
    public static final int RC_UPDATE = 1000;
    public static final int RC_EDIT_CATEGORY = 100;
    public static final int RC_OPEN_SETTING = 1002;
    public static final int RC_READ_CONTACTS = 1003;
    public static final int RC_PICK_CONTACT = 1004;
    public static final int RC_CAMERA = 1005;
    public static final int RC_PHONE_NUMBER = 1006;
    public static final int RC_BAR_CODE = 1007;
    public static final int RC_EMAIL_ID = 1008;

    public static final String TYPE_COUPON = "coupon";
    public static final String TYPE_SERVICE = "2";
    public static final String TYPE_PROMOTION = "promotion";

    public static final String ARRAY_COUPONS = "coupons";

    public static final String RIDE_PENDING = "1";
    public static final String RIDE_CANCELLED = "2";
    public static final String RIDE_ACCEPTED = "3";
    public static final String RIDE_IN_PROGRESS = "4";
    public static final String RIDE_ON = "5";
    public static final String RIDE_COMPLETED = "6";
    public static final String RIDE_PAYMENT = "7";
    public static final String RIDE_ARRIVAL_ALERT = "8";
    /**
     * REJECTED shares the value "3" with RIDE_ACCEPTED and STATE_REJECTED, so a value of "3" by
     * itself doesn't say which one was meant.
     */
    public static final String REJECTED = "3";

    public static class ReceiverAction {
        /**
         * NotificationHelper.showNotification broadcasts this action, with a ride_id extra, when a
         * pushed message has a ride_id and the tag newriderequest in any case.
         */
        public static final String NEW_RIDE = "quabelia.city.driver.ride.new";
    }

    /**
     * Document types are plain upper-case strings, so case matters when they are compared with
     * equals.
     */
    public static final String TYPE_AADHAAR = "AADHAAR";
    public static final String TYPE_VOTER_ID = "VOTER_ID";
    public static final String TYPE_DRIVING_LICENSE = "DRIVING_LICENSE";
    public static final String TYPE_PASSPORT = "PASSPORT";

    public static final int RC_PICK_IMAGE = 400;
    public static final int RC_READ_N_WRITE_EXTERNAL_STORAGE = 300;
    public static final int RC_DOC_IMAGE = 401;
    public static final int RC_LICENSE_IMAGE = 402;
}
