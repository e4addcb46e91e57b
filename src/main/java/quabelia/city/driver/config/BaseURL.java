/*
 * Holds the app's server addresses and shared string keys as static fields. Almost every endpoint
 * and image folder is built by joining URL_BASE with either "androidapp/" (URL_ADMIN) or
 * "androidapp/store/" (URL_STORE) and then a route, all computed once when the class loads. Other
 * code reads these fields directly; for example, the product adapters prefix image names with
 * IMG_PRODUCT_URL. The constants at the end are fixed key and name strings.
 */
package quabelia.city.driver.config;

public class BaseURL {

    /**
     * This field is not final, but the URLs below copy its value at class load. Reassigning it
     * later moves none of them; for example, IMG_PRODUCT_URL stays the old base +
     * "androidapp/uploads/products/". The system property "app.base.url", when set, replaces the
     * default (runs and tests point it at the local stub backend).
     */
    public static String URL_BASE = System.getProperty("app.base.url", "https://app.example/");

    /**
     * As a static final String with a constant value, it is inlined at compile time into every
     * class that reads it, so a new value takes effect only once those classes are rebuilt.
     */
    public static final String API_KEY_INTERNAL_SERVER = "1234";

    /**
     * Static fields initialise in the order written, so each derived URL must stay below the field
     * it reads; with base B this gives B + "androidapp/". The base needs a trailing slash, since a
     * base of "X" would yield "Xandroidapp/".
     */
    public static String URL_ADMIN = URL_BASE + "androidapp/";

    /**
     * Private, so outside code reaches the store routes only through the derived fields below. For
     * example, LOGIN_URL with base B is B + "androidapp/store/index.php/api/login".
     */
    private static String URL_STORE = URL_BASE + "androidapp/store/";

    /**
     * Written out in full rather than built from URL_BASE, so setting app.base.url leaves this
     * address unchanged.
     */
    public static String URL_GOOGLE_DIRECTION_API = "http://maps.example/androidapp/map_api_webservice/restful/get_direction.php";


    /**
     * Image folders end with "/" so callers append a bare file name; for example, a category image
     * "a.png" resolves to URL_ADMIN + "uploads/category/a.png".
     */
    public static String IMG_CATEGORY_URL = URL_ADMIN + "uploads/category/";

    public static String IMG_BRAND_URL = URL_ADMIN + "uploads/brand/";

    /**
     * KYC and vehicle-type images sit under the store path, while the category, brand, product and
     * slider folders sit under the admin path.
     */
    public static String IMG_KYC_URL = URL_STORE + "uploads/kyc/";

    public static String IMG_VEHICLE_TYPE = URL_STORE + "uploads/vehicletype/";

    /**
     * Endpoint fields join their path with "index.php/api/" and an action name. Whether they start
     * from URL_ADMIN or URL_STORE decides the server folder, so swapping the two changes the
     * request path.
     */
    public static String URL_GET_CATEGORIES = URL_ADMIN + "index.php/api/get_categories";
    public static String URL_GET_BRANDS = URL_ADMIN + "index.php/api/get_brands";
    public static String URL_CREATE_CATEGORIES = URL_ADMIN + "index.php/api/add_category";

    public static String URL_GET_CATEGORY_DETAILS = URL_ADMIN + "index.php/api/singlecategoryDetails";

    public static String GET_SETTING = URL_STORE + "index.php/api/getsetting";

    public static String IMG_PROFILE_URL = URL_STORE + "uploads/profile/";

    public static String LOGIN_URL = URL_STORE + "index.php/api/login";

    public static String SIGN_UP = URL_STORE + "index.php/api/signupstore";

    public static String SAVE_VISITOR = URL_STORE + "index.php/api/savestore_visitor";

    public static String DELIVERY_BOY = URL_STORE + "index.php/api/delivery_boy";
    public static String URL_UPDATE_ORDER_STATUS = URL_STORE + "index.php/api/update_orderstatus";
    public static String URL_UPDATE_USER_STATUS = URL_STORE + "index.php/api/update_userstatus";

    public static String FORGOT_URL = URL_STORE + "index.php/api/forgot_password";

    public static String GET_STOCK = URL_ADMIN + "index.php/api/stock";

    public static String STOCK_UPDATE = URL_ADMIN + "index.php/api/stock_insert";

    public static String PRODUCT_UPDATE = URL_STORE + "index.php/api/product_update";

    public static String EDIT_PRODUCT = URL_ADMIN + "index.php/api/edit_products";

    public static String URL_UPDATE_USER_DATA = URL_STORE + "index.php/api/update_userdata";

    public static String URL_SALES_LIST = URL_STORE + "index.php/api/orderlist";

    public static String ASSIGN_ORDER = URL_STORE + "index.php/api/assign_order";

    public static String DAshborad_URL = URL_STORE + "index.php/api/dashboard";

    public static String URL_ORDER_DETAIL = URL_ADMIN + "index.php/api/order_details";

    /**
     * Read by ProductHistoryAdapter and StockReportAdapter, which append each product's image name
     * to it.
     */
    public static String IMG_PRODUCT_URL = URL_ADMIN + "uploads/products/";

    public static String GET_ABOUT_URL = URL_ADMIN + "index.php/api/aboutus";

    public static String GET_SUPPORT_URL = URL_ADMIN + "index.php/api/support";

    public static String GET_TERMS_URL = URL_ADMIN + "index.php/api/terms";

    public static String ALL_PRODUCTS_URL = URL_STORE + "index.php/api/all_products";

    public static String APP_USER_URL = URL_STORE + "index.php/api/all_users";

    public static String STOCK_LIST = URL_STORE + "index.php/api/get_leftstock";

    public static String VERIFY_MOBILE_OR_EMAIL = URL_STORE + "index.php/api/verify_userdata";

    public static String SEND_VERIFICATION_MAIL = URL_STORE + "index.php/api/send_verification_email";

    public static String SEND_VERIFICATION_SMS = URL_STORE + "index.php/api/send_verification_sms";

    public static String URL_GET_PRODUCTS_URL = URL_ADMIN + "index.php/api/get_products";
    public static String URL_ADD_COUPON = URL_ADMIN + "index.php/api/add_coupons";
    public static String URL_GET_COUPONS = URL_ADMIN + "index.php/api/get_couponlist";
    public static String URL_EDIT_COUPON = URL_ADMIN + "index.php/api/edit_coupons";
    public static String URL_DELETE_COUPON = URL_ADMIN + "index.php/api/delete_coupon";

    public static String URL_ADD_PRODUCT_USING_CODE = URL_ADMIN + "index.php/api/add_productrequest";
    public static String URL_NOTIFICATIONS = URL_ADMIN + "index.php/api/get_notifications";

    public static String URL_ADD_DEAL = URL_ADMIN + "index.php/api/add_dealproduct";
    public static String URL_EDIT_DEAL = URL_ADMIN + "index.php/api/edit_deal_product";
    public static String URL_DELETE_DEAL = URL_ADMIN + "index.php/api/delete_deal_product";
    public static String URL_GET_DEALS = URL_ADMIN + "index.php/api/get_all_deal_product";

    public static String URL_DELETE_SLIDER = URL_ADMIN + "index.php/api/delete_slider_fromstoreapp";
    public static String URL_GET_SLIDERS = URL_ADMIN + "index.php/api/get_sliders_fromstoreapp";
    public static String IMG_SLIDER_URL = URL_ADMIN + "uploads/sliders/";

    public static String URL_SAVE_TRANSACTION = URL_ADMIN + "index.php/api/savepayment_transaction";
    public static String URL_GET_TRANSACTIONS = URL_ADMIN + "index.php/api/getpayment_transaction";

    public static String URL_GET_ACCOUNT_SUMMARY = URL_ADMIN + "index.php/api/get_accountsummary";

    public static String URL_GET_SCANNED_PRODUCTS = URL_ADMIN + "index.php/api/get_productrequest";
    public static String URL_ADD_PROMOTION_REQUEST = URL_ADMIN + "index.php/api/add_promotionrequest";
    public static String URL_GET_PROMOTION_REQUESTS = URL_ADMIN + "index.php/api/get_promotionrequest";

    public static String URL_UPDATE_PRODUCT_STATUS = URL_ADMIN + "index.php/api/update_productstauts";

    public static String URL_DASHBOARD = URL_STORE + "index.php/api/dashboarddata";

    public static String URL_GET_INDUSTRIES = URL_ADMIN + "index.php/api/get_industry";

    public static String URL_GET_VEHICLE_TYPES = URL_STORE + "index.php/api/get_vehicle_type";
    public static String URL_UPDATE_USER_VEHICLE = URL_STORE + "index.php/api/update_vehicle";
    public static String URL_UPDATE_ONLINE_STATUS = URL_STORE + "index.php/api/update_user_status";
    public static String URL_GET_KYC_DETAILS = URL_STORE + "index.php/api/get_store_kyc";

    public static String URL_GET_SINGLE_PRODUCT = URL_ADMIN + "index.php/api/get_single_product";

    public static String URL_GET_RIDES = URL_STORE + "index.php/api/get_rides";
    public static String URL_UPDATE_RIDE_STATUS = URL_STORE + "index.php/api/change_ride_status";
    public static String URL_GET_RIDE_DETAILS = URL_STORE + "index.php/api/get_ride_details";

    public static String URL_GET_VEHICLE = URL_STORE + "index.php/api/get_vehicle";

    public static String URL_GET_PAYMENT = URL_STORE + "index.php/api/get_paymentdetails";
    public static String URL_UPDATE_USER_PAYMENT = URL_STORE + "index.php/api/update_paymentdetails";

    /**
     * Unlike the URL fields above, these are final compile-time constants, so like
     * API_KEY_INTERNAL_SERVER they are inlined into the classes that use them. Changing a value
     * means those classes must be rebuilt to see it.
     */
    public static final String PREFS_NAME = "GroceryLoginPrefs";
    public static final String PREFS_NAME2 = "GroceryLoginPrefs2";

    public static final String KEY_ORDER_ID = "ORDER_ID";
    public static final String KEY_STOCK_PRODUCTS_ID = "STOCK_PRODUCTS_ID";

    public static final String KEY_DELIVERY_BOY_ID = "BOY_ID";
    public static final String KEY_DELIVERY_BOY_NAME = "BOY_NAME";

    public static final String KEY_ID = "user_id";

    public static final String KEY_NAME = "user_fullname";

    public static final String KEY_EMAIL = "user_email";

    public static final String KEY_MOBILE = "user_phone";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_IMAGE = "user_image";
    public static final String KEY_HOUSE = "house_no";
    public static final String KEY_SOCITY_NAME = "socity_name";
    public static final String KEY_PINCODE = "pincode";
    public static final String KEY_SOCITY_ID = "Socity_id";
    public static final String KEY_TIME = "time";
    public static final String KEY_DATE = "date";
    public static final String IS_LOGIN = "isLogin";
    /**
     * This constant is package-private, so only classes in quabelia.city.driver.config can read
     * it.
     */
    static final String APP_NAME = "StoreManager";
}
