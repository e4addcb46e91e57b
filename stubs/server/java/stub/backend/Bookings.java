/*
 * Stub backend, bookings area: the tiles of "My bookings" (dashboarddata), counted from the stored
 * data. Part of the stand-in for the app's PHP API (see Backend).
 *
 * The app opens a screen per tile position and service type, so the tiles come in that order:
 * shop ("1"): orders, categories, coupons, deals, sliders, promotion requests; service ("2"):
 * appointments with status 0, 1, 2 and 4, sales, payments; driver ("3"): ride requests, rides
 * accepted (or started, as the rides list shows them), on ride, completed, completed and unpaid, payments received. A table that no area has
 * filled yet counts 0.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static stub.backend.Backend.object;

class Bookings {

    static void register(Backend b) {
        b.route(Backend.STORE + "dashboarddata", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("store_id"));
            if (store == null) {
                return object("responce", false, "data", new JsonArray());
            }
            String id = call.param("store_id");
            JsonArray data = new JsonArray();
            switch (store.get("service_type").getAsString()) {
                case "1":
                    tile(data, "Orders", count(b, "orders", id, null, null));
                    tile(data, "Categories", count(b, "categories", id, null, null));
                    tile(data, "Coupons", count(b, "coupons", id, null, null));
                    tile(data, "Deals", count(b, "deals", id, null, null));
                    tile(data, "Sliders", count(b, "sliders", id, null, null));
                    tile(data, "Promotions", count(b, "promotions", id, null, null));
                    break;
                case "2":
                    tile(data, "New", count(b, "orders", id, "status", "0"));
                    tile(data, "Accepted", count(b, "orders", id, "status", "1"));
                    tile(data, "Scheduled", count(b, "orders", id, "status", "2"));
                    tile(data, "Completed", count(b, "orders", id, "status", "4"));
                    tile(data, "My sales", count(b, "orders", id, null, null));
                    tile(data, "Payments", count(b, "transactions", id, null, null));
                    break;
                case "3":
                    int requests = 0;
                    for (JsonElement ride : b.table("rides")) {
                        JsonObject r = ride.getAsJsonObject();
                        String owner = r.get("store_id").getAsString();
                        if (r.get("status_ride").getAsString().equals("1") && (owner.isEmpty() || owner.equals(id))) {
                            requests++;
                        }
                    }
                    tile(data, "Ride requests", requests);
                    tile(data, "Accepted", count(b, "rides", id, "status_ride", "3") + count(b, "rides", id, "status_ride", "4"));
                    tile(data, "On ride", count(b, "rides", id, "status_ride", "5"));
                    tile(data, "Completed", count(b, "rides", id, "status_ride", "6"));
                    tile(data, "Payment due", count(b, "rides", id, "status_ride", "6")
                            - count(b, "rides", id, "status_payment", "Paid"));
                    tile(data, "Paid rides", count(b, "rides", id, "status_payment", "Paid"));
                    break;
            }
            return object("responce", true, "data", data);
        });
    }

    /** The rows of a table that belong to the store, with the field equal to the value if given. */
    private static int count(Backend b, String table, String storeId, String field, String value) {
        int count = 0;
        List<JsonObject> rows = b.rows(table, "store_id", storeId);
        if (table.equals("orders")) {
            rows.addAll(b.rows(table, "store_id", "")); // placed with every shop and service (see Orders)
        }
        for (JsonObject row : rows) {
            if (field == null || row.has(field) && row.get(field).getAsString().equals(value)) {
                count++;
            }
        }
        return count;
    }

    private static void tile(JsonArray data, String title, int count) {
        data.add(object("title", title, "Count", String.valueOf(count), "action_title", "View"));
    }
}
