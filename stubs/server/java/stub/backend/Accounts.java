/*
 * Stub backend, accounts area: app settings, sign-up and password reset. Part of the stand-in
 * for the app's PHP API (see Backend).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import static stub.backend.Backend.object;

class Accounts {

    static final int TRIAL_DAYS = 30;
    static final int SUBSCRIPTION_DAYS = 365;

    /** The fields a sign-up must carry, as SignUpActivity sends them. */
    private static final String[] SIGN_UP_FIELDS = {"user_name", "user_email", "user_phone", "user_password",
            "user_fullname", "pincode", "address", "industry_id", "service_type"};

    static void register(Backend b) {
        b.route(Backend.STORE + "getsetting", call -> {
            JsonArray answer = new JsonArray();
            // No settings stored (an emptied settings object): the list comes back empty.
            if (b.settings().size() > 0) {
                answer.add(b.settings());
            }
            return object("reponse", answer);
        });

        b.route(Backend.STORE + "signupstore", call -> {
            for (String field : SIGN_UP_FIELDS) {
                if (!call.has(field)) {
                    return object("status", false, "message", field + " is required");
                }
            }
            if (!b.rows("stores", "user_phone", call.param("user_phone")).isEmpty()) {
                return object("status", false, "message", "Mobile number already registered");
            }
            if (!b.rows("stores", "user_email", call.param("user_email")).isEmpty()) {
                return object("status", false, "message", "Email already registered");
            }
            b.addAccount(call.params);
            return object("status", true, "message", "Registered Successfully");
        });

        // Activation: a trial or a paid subscription sets the account active until its expiry date.
        b.route(Backend.STORE + "update_userstatus", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("store_id"));
            String type = call.param("subscribe_type");
            if (store == null || !call.has("request_date") || !(type.equals("trial") || type.equals("subscription"))) {
                return object("response", object("status", false, "message", "Invalid request"));
            }
            LocalDate from = LocalDate.parse(call.param("request_date").substring(0, 10));
            String expiry = from.plusDays(type.equals("trial") ? TRIAL_DAYS : SUBSCRIPTION_DAYS) + " 23:59:59";
            store.addProperty("user_status", "1");
            store.addProperty("subscription_type", type);
            store.addProperty("expiry_date", expiry);
            return object("response", object("status", true, "message", "Your account is active until " + expiry,
                    "expiry_date", expiry));
        });

        b.route(Backend.STORE + "forgot_password", call -> {
            if (b.row("stores", "user_email", call.param("email")) == null) {
                return object("responce", false, "error", "No account is registered with this email");
            }
            b.table("mails").add(object("to", call.param("email"), "subject", "Password reset"));
            return object("responce", true, "error", "A password reset link has been sent to " + call.param("email"));
        });
    }
}
