/*
 * Receives the data of a newly created driving route as a JSON object.
 */
package quabelia.city.driver.listener;

import org.json.JSONObject;

public interface OnDrivingRouteCreatedListener {
    void onDrivingRouteCreated(JSONObject routeData);
}
