/*
 * Stub backend, payments area: a partner's saved payments (activation, dues, wallet recharge),
 * its payment history and its account summary. Part of the stand-in for the app's PHP API (see
 * Backend).
 *
 * Each saved payment is a row of "transactions". A partner payment (paymenttype "partner") is a
 * dues payment when the store is in dues mode (subscription_type "1"), and lowers the store's
 * "dues" (what the platform charges it); otherwise it is a recharge and raises the store's
 * "wallet_balance". Both amounts are kept on the store row, 0 until set. The summary lists the
 * store's orders (table "orders", by store_id) with the balance, the dues and the last order's
 * sale_id.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static stub.backend.Backend.object;

class Payments {

    static void register(Backend b) {
        b.route(Backend.ADMIN + "savepayment_transaction", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("store_id"));
            String type = call.param("paymenttype");
            BigDecimal amount = number(call.param("amount"));
            if (store == null || amount == null || amount.signum() <= 0 || !(type.equals("Subscription") || type.equals("partner"))) {
                return object("responce", false, "message", "Invalid payment");
            }
            if (type.equals("partner")) {
                boolean dues = store.has("subscription_type") && store.get("subscription_type").getAsString().equals("1");
                String field = dues ? "dues" : "wallet_balance";
                store.addProperty(field, amount(store, field).add(dues ? amount.negate() : amount).stripTrailingZeros().toPlainString());
            }
            JsonObject payment = object("id", b.nextId("transactions", "id"),
                    "created_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            call.params.forEach(payment::addProperty);
            b.table("transactions").add(payment);
            return object("responce", true, "message", "Payment saved");
        });

        b.route(Backend.ADMIN + "getpayment_transaction", call -> {
            JsonArray data = new JsonArray();
            b.rows("transactions", "store_id", call.param("store_id")).forEach(data::add);
            return object("responce", true, "data", data);
        });

        b.route(Backend.ADMIN + "get_accountsummary", call -> {
            JsonObject store = b.row("stores", "user_id", call.param("store_id"));
            if (store == null) {
                return object("responce", false, "message", "Unknown store");
            }
            JsonArray orders = new JsonArray();
            b.rows("orders", "store_id", call.param("store_id")).forEach(orders::add);
            String last = orders.isEmpty() ? "" : orders.get(orders.size() - 1).getAsJsonObject().get("sale_id").getAsString();
            return object("responce", true, "data", orders, "currentbalance", amount(store, "wallet_balance").toPlainString(),
                    "totalduesamount", amount(store, "dues").toPlainString(), "lastorderno", last);
        });
    }

    private static BigDecimal amount(JsonObject store, String field) {
        return store.has(field) ? new BigDecimal(store.get(field).getAsString()) : BigDecimal.ZERO;
    }

    /** The number a field holds, null when it holds none. */
    private static BigDecimal number(String value) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
