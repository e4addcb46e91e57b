/*
 * Stub backend, accounts area: app settings, industries, sign-up, sign-in and password reset. Part
 * of the stand-in for the app's PHP API (see Backend).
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
            "user_fullname", "pincode", "locationx", "locationy", "address", "industry_id", "service_type"};

    /** What a sign-in records of the device besides its push token. */
    private static final String[] DEVICE_FIELDS = {"locationx", "locationy", "device_id"};

    static void register(Backend b) {
        b.route(Backend.STORE + "getsetting", call -> {
            JsonArray answer = new JsonArray();
            // No settings stored (an emptied settings object): the list comes back empty.
            if (b.settings().size() > 0) {
                answer.add(b.settings());
            }
            return object("reponse", answer);
        });

        b.route(Backend.ADMIN + "get_industry", call -> object("responce", true, "data", b.table("industries")));

        // A sign-up form as it was when submitted, kept per device even when the sign-up is not sent.
        b.route(Backend.STORE + "savestore_visitor", call -> {
            JsonObject visitor = b.row("visitors", "varified_token", call.param("varified_token"));
            if (visitor == null) {
                visitor = new JsonObject();
                b.table("visitors").add(visitor);
            }
            call.params.forEach(visitor::addProperty);
            return object("responce", true);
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

        b.route(Backend.STORE + "login", call -> {
            JsonObject store = b.row("stores", "user_phone", call.param("login_id"));
            if (store == null || !store.get("user_password").getAsString().equals(call.param("password"))) {
                return object("responce", false, "error", "Invalid mobile or password");
            }
            if (!call.has("fcm_token")) {
                return object("responce", false, "error", "fcm_token is required");
            }
            store.addProperty("user_gcm_code", call.param("fcm_token"));
            for (String field : DEVICE_FIELDS) {
                if (call.has(field)) {
                    store.addProperty(field, call.param(field));
                }
            }
            JsonObject data = store.deepCopy();
            data.remove("user_password");
            return object("responce", true, "data", data);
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
            store.addProperty("subscribe_type", type);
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
