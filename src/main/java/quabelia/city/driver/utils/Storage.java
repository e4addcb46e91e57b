/*
 * Saves and loads the driver's session data in app preferences through Prefs, one string key per
 * item. Store, vehicle, KYC, app setting and user objects are turned into JSON with Gson on save
 * and parsed back on read, so each getter returns null until its matching save method has run.
 * Several getters derive values from the saved store rather than storing them separately. A new
 * Prefs and Gson are created on every call, so no state is held between calls.
 */
package quabelia.city.driver.utils;

import android.content.Context;
import android.util.Log;

import quabelia.city.driver.models.AppSetting;
import quabelia.city.driver.models.Kyc;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.models.User;
import quabelia.city.driver.models.UserVehicle;

import com.google.gson.Gson;

public class Storage {

    public static final String TAG = Storage.class.getSimpleName();

    //ZIP CODE
    public static void saveZipCode(Context context, String zipCode) {
        Prefs prefs = new Prefs(context);
        prefs.saveString("zip_code", zipCode);
    }

    /**
     * Logs the value it read before returning it, so the result is unchanged whether or not a zip
     * code was saved.
     */
    public static String zipCode(Context context) {
        Prefs prefs = new Prefs(context);
        String zipCode = prefs.getString("zip_code");
        Log.d(TAG, "zipCode: " + zipCode);
        return zipCode;
    }

    //STORE
    public static void saveUserStore(Context context, Store store) {
        Gson gson = new Gson();
        String strUserStore = gson.toJson(store);
        Prefs prefs = new Prefs(context);
        prefs.saveString("user_store", strUserStore);
    }

    public static Store userStore(Context context) {
        Gson gson = new Gson();
        Prefs prefs = new Prefs(context);
        String strUserStore = prefs.getString("user_store");
        // Gson returns null for a null or empty string, so callers get null instead of an
        // exception when no store JSON is present.
        return gson.fromJson(strUserStore, Store.class);
    }

    public static void saveUserVehicle(Context context, UserVehicle userVehicle) {
        Gson gson = new Gson();
        String strUserVehicle = gson.toJson(userVehicle);
        Prefs prefs = new Prefs(context);
        prefs.saveString("user_vehicle", strUserVehicle);
    }

    public static UserVehicle userVehicle(Context context) {
        Gson gson = new Gson();
        Prefs prefs = new Prefs(context);
        String strUserVehicle = prefs.getString("user_vehicle");
        return gson.fromJson(strUserVehicle, UserVehicle.class);
    }

    //KYC
    public static void saveKyc(Context context, Kyc kyc) {
        Prefs prefs = new Prefs(context);
        Gson gson = new Gson();
        String strKyc = gson.toJson(kyc);
        prefs.saveString("kyc", strKyc);
    }

    public static Kyc getKyc(Context context) {
        Prefs prefs = new Prefs(context);
        Gson gson = new Gson();
        String strKyc = prefs.getString("kyc");
        return gson.fromJson(strKyc, Kyc.class);
    }

    //APP SETTING
    public static void saveAppSetting(Context context, AppSetting appSetting) {
        Prefs prefs = new Prefs(context);
        Gson gson = new Gson();
        String strAppSetting = gson.toJson(appSetting);
        prefs.saveString("app_setting", strAppSetting);
    }

    public static AppSetting appSetting(Context context) {
        Prefs prefs = new Prefs(context);
        Gson gson = new Gson();
        String strAppSetting = prefs.getString("app_setting");
        return gson.fromJson(strAppSetting, AppSetting.class);
    }

    //STORE ID
    public static String userStoreId(Context context) {
        Prefs prefs = new Prefs(context);
        String strUserStore = prefs.getString("user_store");
        Gson gson = new Gson();
        Store store = gson.fromJson(strUserStore, Store.class);
        if (store != null) {
            String id = store.getId();
            Log.d(TAG, "userStoreId: " + id);
            return id;
        }
        // An empty string rather than null is returned when no store can be parsed, so callers can
        // use the result directly as a text value.
        return "";
    }

    //save user
    public static void saveUser(Context context, User user) {
        Gson gson = new Gson();
        String userJson = gson.toJson(user);
        Log.d(TAG, "saveUser: userJson = " + userJson);
        Prefs prefs = new Prefs(context);
        // The user JSON is kept under the "img_profile" key, and getUser reads that same key, so
        // both must change together.
        prefs.saveString("img_profile", userJson);

    }

    public static User getUser(Context context) {
        User user = null;
        try {
            Gson gson = new Gson();
            Prefs prefs = new Prefs(context);
            String userJson = prefs.getString("img_profile");
            user = gson.fromJson(userJson, User.class);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return user;
    }

    //SERVICE TYPE
    public static boolean isService(Context context) {

        // serviceType returns "" when no store is saved, so in that case this comparison is false
        // and the driver is not treated as a service person.
        return serviceType(context).equals(Const.SERVICE_TYPE_SERVICE_PERSON);
    }

    public static String serviceType(Context context) {
        Prefs prefs = new Prefs(context);
        String strUserStore = prefs.getString("user_store");
        Gson gson = new Gson();
        Store store = gson.fromJson(strUserStore, Store.class);
        if (store != null) {
            String serviceType = store.getServiceType();
            Log.d(TAG, "serviceType: " + serviceType);
            return serviceType;
        } else {
            Log.e(TAG, "serviceType: store is null");
        }
        return "";
    }

    //KYC STATUS
    public static String kycStatus(Context context) {
        Store store = userStore(context);
        // Goes through userStore, so a missing store gives "" instead of a null dereference.
        return store != null ? store.getKycStatus() : "";
    }

}
