/*
 * Stub backend, onboarding area: vehicle types (seeded; their images are files under
 * stubs/server/files), a driver's vehicle, payout details, and a partner's KYC record with its
 * document images. Part of the stand-in for the app's PHP API (see Backend).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static stub.backend.Backend.object;

class Onboarding {

    private static final String[] VEHICLE_FIELDS = {"vehicle_type_id", "brand", "model", "color", "number_plate", "seat_capacity"};
    /** The first four are required; UPI, PhonePe and GPay are optional. */
    private static final String[] PAYMENT_FIELDS = {"bankname", "ifsccode", "accountno", "address", "upiid", "phonepayno", "gpayno"};
    private static final String[] KYC_FIELDS = {"name", "permanent_address", "current_address", "document_name"};
    private static final List<String> DOCUMENTS = Arrays.asList("AADHAAR", "DRIVING_LICENSE", "PASSPORT", "VOTER_ID");
    /** The record's image fields, which file_type (image) and file_type1 (image1) name. */
    private static final List<String> IMAGE_FIELDS = Arrays.asList("idproff_image", "addressproff_image", "certificate_image");

    static void register(Backend b) {
        b.route(Backend.STORE + "get_vehicle_type", call -> object("status", true, "result", b.table("vehicle_types")));

        b.route(Backend.STORE + "get_vehicle", call -> found(b.row("vehicles", "store_id", call.param("store_id")), "No vehicle added yet"));

        b.route(Backend.STORE + "update_vehicle", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("store_id"));
            String missing = missing(call, VEHICLE_FIELDS, VEHICLE_FIELDS.length);
            if (store == null || missing != null) {
                return object("status", false, "message", store == null ? "Unknown store" : missing + " is required");
            }
            if (b.row("vehicle_types", "id", call.param("vehicle_type_id")) == null) {
                return object("status", false, "message", "Unknown vehicle type");
            }
            save(b, "vehicles", call, VEHICLE_FIELDS);
            store.addProperty("vechileinfosubmitted", "1");
            return object("status", true, "message", "Vehicle details saved");
        });

        b.route(Backend.STORE + "get_paymentdetails", call -> found(b.row("payment_details", "store_id", call.param("store_id")), "No payment details added yet"));

        b.route(Backend.STORE + "update_paymentdetails", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("store_id"));
            String missing = missing(call, PAYMENT_FIELDS, 4);
            if (store == null || missing != null) {
                return object("status", false, "message", store == null ? "Unknown store" : missing + " is required");
            }
            save(b, "payment_details", call, PAYMENT_FIELDS);
            return object("status", true, "message", "Payment details saved");
        });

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

        // A submission (multipart: fields, "image" and an optional "image1") makes the record
        // requested ("1"); an admin then sets it verified ("2") or rejected ("3").
        b.route(Backend.STORE + "update_store_kyc", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("store_id"));
            String missing = missing(call, KYC_FIELDS, KYC_FIELDS.length);
            if (store == null || missing != null) {
                return object("status", false, "message", store == null ? "Unknown store" : missing + " is required");
            }
            if (!DOCUMENTS.contains(call.param("document_name")) || !IMAGE_FIELDS.contains(call.param("file_type"))
                    || call.files.containsKey("image1") && !IMAGE_FIELDS.contains(call.param("file_type1"))) {
                return object("status", false, "message", "Unknown document or file type");
            }
            if (!call.files.containsKey("image")) {
                return object("status", false, "message", "Document image is required");
            }
            JsonObject kyc = save(b, "kyc", call, KYC_FIELDS);
            if (!kyc.has("kyc_id")) {
                kyc.addProperty("kyc_id", b.nextId("kyc", "kyc_id"));
                kyc.addProperty("addressproff_image", "");
                kyc.addProperty("certificate_image", "");
            }
            kyc.addProperty(call.param("file_type"), b.saveUpload(Backend.STORE_UPLOADS, "kyc", call.param("image.filename"), call.files.get("image")));
            if (call.files.containsKey("image1")) {
                kyc.addProperty(call.param("file_type1"), b.saveUpload(Backend.STORE_UPLOADS, "kyc", call.param("image1.filename"), call.files.get("image1")));
            }
            kyc.addProperty("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            kyc.addProperty("kyc_status", "1");
            store.addProperty("kyc_status", "1");
            return object("status", true, "message", "KYC request submitted");
        });
    }

    /** The first of the first `required` fields that was not sent, or null. */
    private static String missing(Backend.Call call, String[] fields, int required) {
        for (int i = 0; i < required; i++) {
            if (!call.has(fields[i])) {
                return fields[i];
            }
        }
        return null;
    }

    /** The store's row of the table (made when missing) with the fields sent. */
    private static JsonObject save(Backend b, String table, Backend.Call call, String[] fields) {
        JsonObject row = b.row(table, "store_id", call.param("store_id"));
        if (row == null) {
            row = object("store_id", call.param("store_id"));
            b.table(table).add(row);
        }
        for (String field : fields) {
            row.addProperty(field, call.param(field));
        }
        return row;
    }

    /** {status, result[row]}, or {status false, message} when there is no row. */
    private static JsonObject found(JsonObject row, String message) {
        if (row == null) {
            return object("status", false, "message", message);
        }
        JsonArray result = new JsonArray();
        result.add(row);
        return object("status", true, "result", result);
    }
}
