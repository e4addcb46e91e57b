/*
 * Sends a driver's ride updates to the backend with Volley and pushes a ride-accepted message to
 * the customer's device. sendNotification builds a JSON message from the ride, the signed-in store
 * name and the given location, and hands it to a SendNotification task. Both updateStatus
 * overloads post form data to the ride-status URL through the shared AppController request queue.
 * The three-argument overload always sends the arrival status and only logs the reply. The
 * four-argument overload parses the reply and reports the result to the listener set with
 * setOnRideStatusUpdateListener.
 */
package quabelia.city.driver.utils.helper;

import android.content.Context;
import android.util.Log;

import quabelia.city.driver.AppController;
import quabelia.city.driver.acts.bg_tasks.SendNotification;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.listener.OnRideStatusUpdateListener;
import quabelia.city.driver.models.Ride;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.Storage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RideApiHelper {

    private final String TAG = this.getClass().getSimpleName();
    private Context mCtx;
    /**
     * Optional, and only the four-argument updateStatus reports to it; each report is skipped
     * while it is null, and a later setter call replaces it.
     */
    private OnRideStatusUpdateListener mListener;

    public RideApiHelper(Context ctx) {
        mCtx = ctx;
    }

    public void setOnRideStatusUpdateListener(OnRideStatusUpdateListener listener) {
        mListener = listener;
    }

    public void sendNotification(Ride item, String lat, String lng, SendNotification sendNotification) {
        // An absent or empty token stops here before any JSON is built, and a toast is shown
        // instead.
        if (item.getFcmToken() != null && !item.getFcmToken().isEmpty()) {
            try {
                // Payload shape: {"to": token, "priority": "high", "data": {type request_accepted,
                // ride and driver ids, driver name, lat, lng, vehicle type, otp}}.
                JSONObject json = new JSONObject();
                json.put("to", item.getFcmToken());
                json.put("priority", "high");
                JSONObject data = new JSONObject();
                data.put("type", "request_accepted");
                data.put("ride_id", item.getId());
                data.put("driver_id", item.getStoreId());
                data.put("driver_name", Storage.userStore(mCtx).getStoreName());
                data.put("lat", lat);
                data.put("lng", lng);
                data.put("vehicle_type_id", item.getVehicleType());
                data.put("otp", item.getOtp());
                json.put("data", data);
                Log.d(TAG, "sendNotification: json = " + json.toString());
                sendNotification.execute(json.toString());
            } catch (JSONException e) {
                // A JSON error is reported both in the log and as a toast, and nothing is sent.
                Log.e(TAG, "sendNotification: " + e.getMessage());
                Alerts.toast(mCtx, e.getMessage());
            }
        } else {
            Alerts.toast(mCtx, "Failed to get customer device id");
        }
    }

    public void updateStatus(final Ride item, final String lat, final String lng) {
        // The response is only logged and the listener is never called, so callers get no success
        // signal; network errors appear as a toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_RIDE_STATUS,
                response -> Log.d(TAG, "onResponse: sendArrivalAlert -> response = " + response),
                error -> {
                    Log.e(TAG, "sendArrivalAlert: " + error.getMessage());
                    Alerts.toast(mCtx, error.toString());
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> formData = new HashMap<>();
                formData.put("ride_id", item.getId());
                formData.put("store_id", Storage.userStoreId(mCtx));
                formData.put("status", "8"); // Status for arrival
                // Null coordinates are sent as empty strings so the form never holds a null value.
                formData.put("locationx", lat != null ? lat : "");
                formData.put("locationy", lng != null ? lng : "");
                Log.d(TAG, "getParams: sendArrivalAlert -> formData = " + formData);
                return formData;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    public void updateStatus(final Ride item, final String status, final String lat, final String lng) {
        // These guards return after only a log line and the listener is not told, so a caller
        // waiting for onSuccess or onFailure hears nothing in these cases.
        if (mCtx == null) {
            Log.e(TAG, "Context is null");
            return;
        }
        if (item == null || item.getId() == null) {
            Log.e(TAG, "Ride or Ride ID is null");
            return;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseURL.URL_UPDATE_RIDE_STATUS,
                response -> {
                    Log.d(TAG, "onResponse: updateStatus -> response = " + response);
                    try {
                        // {"response": true} gives a toast and onSuccess with the status that was
                        // sent; {"response": false, "msg": "..."} gives onFailure(msg); a missing
                        // field or a body that is not JSON throws JSONException, which also ends
                        // in onFailure with the parser's message.
                        if (response != null && !response.isEmpty()) {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("response")) {
                                Alerts.toast(mCtx, "Updated successfully");
                                if (mListener != null) mListener.onSuccess(status);
                            } else {
                                if (mListener != null) mListener.onFailure(object.getString("msg"));
                            }
                        } else {
                            if (mListener != null)
                                mListener.onFailure("Response is empty or null");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "updateStatus: JSON parsing error: " + e.getMessage());
                        if (mListener != null) mListener.onFailure(e.getMessage());
                    }
                },
                error -> {
                    String errorMsg = error.getMessage();
                    // Timeouts get a fixed readable message; other errors pass on their own
                    // message, which may be null.
                    if (error instanceof TimeoutError) {
                        errorMsg = "Request timed out. Please try again.";
                    }
                    Log.e(TAG, "updateStatus: Network error: " + errorMsg);
                    if (mListener != null) mListener.onFailure(errorMsg);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when the request is sent and again on a retry, so each attempt sends the
                // same values.
                Map<String, String> formData = new HashMap<>();
                formData.put("ride_id", item.getId());
                formData.put("store_id", Storage.userStoreId(mCtx));
                formData.put("status", status);
                formData.put("locationx", lat != null ? lat : "");
                formData.put("locationy", lng != null ? lng : "");
                // A pick-up ("5") carries the code the customer gave, which the server checks.
                if (status.equals("5")) formData.put("otp", item.getOtp() != null ? item.getOtp() : "");
                Log.d(TAG, "getParams: updateStatus -> formData = " + formData);
                return formData;
            }
        };

        // Set retry policy with 20 seconds timeout and one retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, // 20 seconds timeout
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(stringRequest);
    }
}
