/*
 * Stub backend, profile area: profile and store settings updates, email and mobile verification
 * (with the SMS gateway that the settings' sms_api names) and a service partner's chosen service
 * categories. Part of the stand-in for the app's PHP API (see Backend).
 * Mails are kept in the "mails" table, text messages in "sms", chosen services in "my_services".
 * The OTPs sent for verification are kept in "verification_codes" until the typed one matches.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;

import static stub.backend.Backend.object;

class Profile {

    /** The gateway's path, as the seeded sms_api names it. */
    static final String SMS_SEND = "sms/send";

    /** What both the profile and the settings screen send of the account. */
    private static final String[] PROFILE_FIELDS = {"user_id", "user_fullname", "user_name", "address", "pincode",
            "user_phone", "user_email"};

    static void register(Backend b) {
        // Every field sent is stored on the account under its own name (the sign-in answer's), and
        // a picked image becomes its user_image, served under uploads/profile/.
        b.route(Backend.STORE + "update_userdata", call -> {
            for (String field : PROFILE_FIELDS) {
                if (!call.has(field)) {
                    return object("status", false, "message", field + " is required");
                }
            }
            JsonObject store = b.row("stores", "user_id", call.param("user_id"));
            if (store == null) {
                return object("status", false, "message", "Unknown account");
            }
            call.params.forEach((key, value) -> {
                if (!key.endsWith(".filename")) {
                    store.addProperty(key, value);
                }
            });
            if (call.files.containsKey("image")) {
                store.addProperty("user_image", b.saveUpload(Backend.STORE_UPLOADS, "profile", call.param("image.filename"), call.files.get("image")));
            }
            return object("status", true, "message", "Profile updated");
        });

        b.route(Backend.STORE + "send_verification_email", call -> {
            if (b.row("stores", "user_id", call.param("user_id")) == null || !call.param("email").contains("@")) {
                return object("responce", false, "error", "Invalid account or email");
            }
            String otp = newCode(b, call.param("user_id"), "user_email", call.param("email"));
            b.table("mails").add(object("to", call.param("email"), "subject", "Email verification",
                    "otp", otp, "body", "Your verification code is " + otp));
            return object("responce", true);
        });

        // The OTP is texted through the SMS gateway, whose answer ("status", "msg") is passed on.
        b.route(Backend.STORE + "send_verification_sms", call -> {
            if (b.row("stores", "user_id", call.param("user_id")) == null || !call.param("mobile").matches("\\d{10}")) {
                return object("status", "failure", "msg", "Invalid account or mobile number");
            }
            String otp = newCode(b, call.param("user_id"), "user_phone", call.param("mobile"));
            return sms(b, call.param("mobile"), "Your OTP for verification in 'City Ride Driver' is " + otp);
        });

        b.route(SMS_SEND, call -> sms(b, call.param("mobile"), call.has("message") ? call.param("message") : null));

        // The app sends the value to verify, "" for the other one, and the OTP that was sent for it.
        b.route(Backend.STORE + "verify_userdata", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("user_id"));
            String field = call.has("user_email") ? "user_email" : "user_phone";
            String value = call.param(field);
            if (store == null || value.isEmpty()) {
                return object("status", false, "message", "Invalid request");
            }
            JsonObject code = code(b, call.param("user_id"), field);
            if (code == null || !code.get("value").getAsString().equals(value) || !code.get("otp").getAsString().equals(call.param("otp"))) {
                return object("status", false, "message", "Wrong OTP");
            }
            JsonObject owner = b.row("stores", field, value);
            if (owner != null && owner != store) {
                return object("status", false, "message", value + " is already registered");
            }
            b.table("verification_codes").remove(code);
            store.addProperty(field, value);
            store.addProperty(field.equals("user_email") ? "is_email_varified" : "is_mobile_varified", "1");
            return object("status", true, "message", field.equals("user_email") ? "Email verified" : "Mobile verified");
        });

        // The service categories of a parent and service type, each with "assinged" (sic) "1" when
        // the store has chosen it.
        b.route(Backend.ADMIN + "get_myservices", call -> {
            if (b.row("stores", "user_id", call.param("store_id")) == null) {
                return object("response", false, "data", new JsonArray());
            }
            JsonArray data = new JsonArray();
            for (JsonObject category : b.rows("service_categories", "parent", call.param("parent"))) {
                if (category.get("service_type").getAsString().equals(call.param("service_type"))) {
                    String id = category.get("id").getAsString();
                    boolean chosen = b.rows("my_services", "store_id", call.param("store_id")).stream()
                            .anyMatch(row -> row.get("cat_id").getAsString().equals(id));
                    data.add(object("id", category.get("id"), "title", category.get("title"), "assinged", chosen ? "1" : "0"));
                }
            }
            return object("response", true, "data", data);
        });

        // Replaces the store's chosen services with the posted [{store_id, cat_id}, ...].
        b.route(Backend.ADMIN + "update_myservices", call -> {
            String storeId = call.param("store_id");
            JsonArray services = JsonParser.parseString(call.param("services")).getAsJsonArray();
            if (b.row("stores", "user_id", storeId) == null) {
                return object("responce", false, "message", "Unknown account");
            }
            for (JsonElement service : services) {
                if (b.row("service_categories", "id", service.getAsJsonObject().get("cat_id").getAsString()) == null) {
                    return object("responce", false, "message", "Unknown service " + service);
                }
            }
            b.table("my_services").asList().removeIf(row -> row.getAsJsonObject().get("store_id").getAsString().equals(storeId));
            for (JsonElement service : services) {
                b.table("my_services").add(object("store_id", storeId, "cat_id", service.getAsJsonObject().get("cat_id").getAsString()));
            }
            return object("responce", true, "message", "Services updated");
        });
    }

    /** A new OTP for the account's field (user_email or user_phone) and value, in place of an earlier one. */
    private static String newCode(Backend b, String userId, String field, String value) {
        b.table("verification_codes").remove(code(b, userId, field));
        String otp = String.format("%06d", new SecureRandom().nextInt(1000000));
        b.table("verification_codes").add(object("user_id", userId, "field", field, "value", value, "otp", otp));
        return otp;
    }

    /** The SMS gateway: keeps the text message and gives its answer. */
    private static JsonObject sms(Backend b, String mobile, String message) {
        if (!mobile.matches("\\d{10}") || message == null) {
            return object("status", "failure", "msg", "Invalid mobile number or message");
        }
        b.table("sms").add(object("mobile", mobile, "message", message));
        return object("status", "success", "msg", "Message sent");
    }

    /** The OTP last sent for the account's field, or null. */
    private static JsonObject code(Backend b, String userId, String field) {
        return b.rows("verification_codes", "user_id", userId).stream()
                .filter(row -> row.get("field").getAsString().equals(field)).findFirst().orElse(null);
    }
}
