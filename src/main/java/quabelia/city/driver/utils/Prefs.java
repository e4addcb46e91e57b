/*
 * Wraps the app's single private SharedPreferences file, named by Const.SHARED_PREFERENCE_NAME,
 * with typed getters and setters. Each write uses apply, so memory updates at once and the disk
 * write happens in the background. clear wipes every key, including the stored delivery-boy JSON
 * and the flags set here.
 */
package quabelia.city.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import quabelia.city.driver.models.DeliveryBoy;

import com.google.gson.Gson;

public class Prefs {

    private SharedPreferences pref;
    private static final String TRACKING_KEY = "TRACKING_KEY";
    private static final String FIRST_INSTALL = "first_install";
    private static final String KYC_STATUS = "kyc_status";
    private static final String REF_CODE = "ref_code";

    public Prefs(Context c) {
        this.pref = c.getSharedPreferences(Const.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void saveString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key is absent, so callers can't tell a missing value from a stored empty
     * one. getTrackingKey returns null in that case instead.
     */
    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void clear() {
        pref.edit().clear().apply();
    }

    public void saveTrackingKey(String key) {
        pref.edit().putString(TRACKING_KEY, key).apply();
    }

    public String getTrackingKey() {
        return pref.getString(TRACKING_KEY, null);
    }

    public void setDeliveryBoy(DeliveryBoy deliveryBoy) {
        pref.edit().putString(Const.PREF_DELIVERY_BOY, new Gson().toJson(deliveryBoy)).apply();
    }

    /**
     * The DeliveryBoy is stored as Gson JSON. This returns null if none was saved, and otherwise a
     * new object parsed from that JSON.
     */
    public DeliveryBoy getDeliveryBoy() {
        String strDeliveryBoy = pref.getString(Const.PREF_DELIVERY_BOY, null);
        if (strDeliveryBoy != null) {
            return new Gson().fromJson(strDeliveryBoy, DeliveryBoy.class);
        }
        return null;
    }

    public void setFirstTimeInstall(boolean value) {
        pref.edit().putBoolean(FIRST_INSTALL, value).apply();
    }

    /**
     * Defaults to true, so a fresh install reads true until setFirstTimeInstall(false) is called.
     */
    public boolean isFirstFirstTimeInstall() {
        return pref.getBoolean(FIRST_INSTALL, true);
    }

    public boolean getKycStatus() {
        return pref.getBoolean(KYC_STATUS, false);
    }

    public void setKycStatus(boolean value) {
        pref.edit().putBoolean(KYC_STATUS, value).apply();
    }

    public String getRefCode() {
        return pref.getString(REF_CODE, "");
    }

    public void setRefCode(String refCode) {
        pref.edit().putString(REF_CODE, refCode).apply();
    }

    public String getCurrentRideId() {
        return pref.getString("current_ride_id", "");
    }

    /**
     * Each save also logs the ride ID at error level.
     */
    public void setCurrentRideId(String currentRideId) {
        pref.edit().putString("current_ride_id", currentRideId).apply();
        Log.e("Prefs", "Current Ride ID: " + currentRideId);
    }
}
