/*
 * Stub backend, rides area: a driver's ride lists, a ride's details and its status changes, and
 * the push service's send endpoint. Part of the stand-in for the app's PHP API (see Backend).
 *
 * How rides reach a driver: the seeded rides are customers' requests with an empty store_id. Such
 * a request is offered to every driver (service type "3") until one driver accepts ("3") or
 * rejects ("2") it, which gives it that driver's store_id. Answers show an offered request with
 * the asking driver's store_id, and every ride with its customer's user_fullname, user_phone and
 * push token user_gcm_code from the customers table.
 * A ride moves 1 requested -> 3 accepted -> 4 started -> 5 on ride -> 6 ended; "7" marks an ended
 * ride paid (status_payment "Paid"); "8", the arrival at the pick-up, is recorded on a started
 * ride (arrived_at) without a state change. Any other change is refused, and so is a pick-up ("5")
 * whose otp is not the ride's code.
 * The list of accepted rides ("3") also holds the started ones ("4"), whose customer is still to
 * be picked up: the app lists no other status for them.
 * The send endpoint keeps each message to a customer's token in the "pushes" table (by "to").
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import static stub.backend.Backend.object;

class Rides {

    /** The send endpoint's path; the app's SendNotification reads its URL from "app.push.url". */
    static final String PUSH_SEND = "fcm/send";

    /** For each status change, the status the ride must have. */
    private static final Map<String, String> FROM = Map.of("2", "1", "3", "1", "4", "3", "5", "4", "6", "5", "7", "6", "8", "4");

    private static final Map<String, String> DONE = Map.of("2", "Ride rejected", "3", "Ride accepted", "4", "Trip started",
            "5", "Customer picked up", "6", "Trip ended", "7", "Payment received", "8", "Customer alerted of your arrival");

    static void register(Backend b) {
        b.route(Backend.STORE + "get_rides", call -> {
            if (!isDriver(b, call)) {
                return object("status", false, "message", "Only drivers have rides");
            }
            JsonArray result = new JsonArray();
            for (JsonElement row : b.table("rides")) {
                JsonObject ride = row.getAsJsonObject();
                String status = ride.get("status_ride").getAsString();
                if (offeredTo(ride, call) && (status.equals(call.param("status")) || status.equals("4") && call.param("status").equals("3"))) {
                    result.add(answer(b, ride, call));
                }
            }
            return object("status", true, "result", result);
        });

        b.route(Backend.STORE + "get_ride_details", call -> {
            JsonObject ride = b.row("rides", "id", call.param("ride_id"));
            if (!isDriver(b, call) || ride == null || !offeredTo(ride, call)) {
                return object("status", false, "message", "Ride not found");
            }
            JsonArray result = new JsonArray();
            result.add(answer(b, ride, call));
            return object("status", true, "result", result);
        });

        b.route(Backend.STORE + "change_ride_status", call -> {
            JsonObject ride = b.row("rides", "id", call.param("ride_id"));
            String status = call.param("status");
            if (!isDriver(b, call) || ride == null || !offeredTo(ride, call)) {
                return object("response", false, "msg", "Ride not found");
            }
            if (!ride.get("status_ride").getAsString().equals(FROM.get(status))
                    || status.equals("7") && ride.get("status_payment").getAsString().equals("Paid")) {
                return object("response", false, "msg", "Not allowed: the ride's status is " + ride.get("status_ride").getAsString());
            }
            if (status.equals("5") && !call.param("otp").equals(ride.get("otp").getAsString())) {
                return object("response", false, "msg", "OTP Mismatch");
            }
            if (status.equals("7")) {
                ride.addProperty("status_payment", "Paid");
            } else if (status.equals("8")) {
                ride.addProperty("arrived_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            } else {
                ride.addProperty("status_ride", status);
                ride.addProperty("store_id", call.param("store_id"));
            }
            return object("response", true, "msg", DONE.get(status));
        });

        // The legacy send answer: one result per message, an error for a token no device has.
        b.route(PUSH_SEND, call -> {
            JsonObject message = JsonParser.parseString(call.body).getAsJsonObject();
            String to = message.has("to") ? message.get("to").getAsString() : "";
            boolean known = !to.isEmpty() && b.row("customers", "user_gcm_code", to) != null;
            if (known) {
                b.table("pushes").add(message);
            }
            JsonArray results = new JsonArray();
            results.add(known ? object("message_id", "0:" + b.table("pushes").size()) : object("error", "NotRegistered"));
            return object("success", known ? 1 : 0, "failure", known ? 0 : 1, "results", results);
        });
    }

    private static boolean isDriver(Backend b, Backend.Call call) {
        JsonObject store = b.row("stores", "user_id", call.param("store_id"));
        return store != null && store.get("service_type").getAsString().equals("3");
    }

    /** The ride is this driver's, or a request still open to every driver. */
    private static boolean offeredTo(JsonObject ride, Backend.Call call) {
        String storeId = ride.get("store_id").getAsString();
        return storeId.isEmpty() || storeId.equals(call.param("store_id"));
    }

    private static JsonObject answer(Backend b, JsonObject ride, Backend.Call call) {
        JsonObject answer = ride.deepCopy();
        answer.addProperty("store_id", call.param("store_id"));
        JsonObject customer = b.row("customers", "user_id", ride.get("user_id").getAsString());
        for (String key : new String[]{"user_fullname", "user_phone", "user_gcm_code"}) {
            answer.add(key, customer.get(key));
        }
        return answer;
    }
}
