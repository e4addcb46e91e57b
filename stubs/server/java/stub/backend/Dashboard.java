/*
 * Stub backend, dashboard area: a partner going online or offline, the info pages (about us,
 * support, terms) and the partners' notifications. Part of the stand-in for the app's PHP API
 * (see Backend).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.backend.Backend.object;

class Dashboard {

    static void register(Backend b) {
        // Only an active account (trial or subscription) may go online; any may go offline. The
        // position is kept.
        b.route(Backend.STORE + "update_user_status", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("store_id"));
            String status = call.param("status");
            if (store == null || !(status.equals("1") || status.equals("0")) || !call.has("locationx") || !call.has("locationy")) {
                return object("status", false, "message", "Invalid request");
            }
            if (status.equals("1") && !store.get("user_status").getAsString().equals("1")) {
                return object("status", false, "message", "Your account is not active");
            }
            store.addProperty("isonline", status);
            store.addProperty("locationx", call.param("locationx"));
            store.addProperty("locationy", call.param("locationy"));
            return object("status", true, "message", status.equals("1") ? "You are online" : "You are offline");
        });

        for (String page : new String[]{"aboutus", "support", "terms"}) {
            b.route(Backend.ADMIN + page, call -> {
                JsonObject row = b.row("pages", "page", page);
                JsonArray data = new JsonArray();
                if (row != null) {
                    data.add(row);
                }
                return object("responce", row != null, "data", data);
            });
        }

        // A notification with an empty store_id is for every partner (the seed keeps the newest first).
        b.route(Backend.ADMIN + "get_notifications", call -> {
            if (b.row("stores", "user_id", call.param("store_id")) == null) {
                return object("responce", false, "data", new JsonArray());
            }
            JsonArray data = new JsonArray();
            for (JsonElement row : b.table("notifications")) {
                String to = row.getAsJsonObject().get("store_id").getAsString();
                if (to.isEmpty() || to.equals(call.param("store_id"))) {
                    data.add(row);
                }
            }
            return object("responce", true, "data", data);
        });
    }
}
