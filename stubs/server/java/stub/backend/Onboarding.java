/*
 * Stub backend, onboarding area: a partner's KYC record. Part of the stand-in for the app's PHP
 * API (see Backend).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static stub.backend.Backend.object;

class Onboarding {

    static void register(Backend b) {
        b.route(Backend.STORE + "get_store_kyc", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("store_id"));
            if (store == null) {
                return object("status", false, "message", "Unknown store");
            }
            JsonObject kyc = b.row("kyc", "store_id", store.get("user_id").getAsString());
            if (kyc == null) {
                // Nothing submitted yet: the record carries the account's KYC status ("0").
                kyc = object("store_id", store.get("user_id").getAsString(), "kyc_status", store.get("kyc_status").getAsString(),
                        "name", "", "idproff_image", "", "addressproff_image", "", "document_name", "");
            }
            JsonArray details = new JsonArray();
            details.add(kyc);
            return object("status", true, "kycdetails", details);
        });
    }
}
