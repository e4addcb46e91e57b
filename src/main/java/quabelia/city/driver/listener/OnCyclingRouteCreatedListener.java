/*
 * Receives the data of a newly created cycling route as a JSON object.
 */
package quabelia.city.driver.listener;

import org.json.JSONObject;

public interface OnCyclingRouteCreatedListener {
    void onCyclingRouteCreated(JSONObject routeData);
}
