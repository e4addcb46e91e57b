/*
 * Stub backend, orders area: a store's orders by day and status, their status changes and
 * delivery boys, an order's items, the sales of a date range and the store's customers. Part of
 * the stand-in for the app's PHP API (see Backend).
 *
 * How orders reach a store: the seeded orders are customers' orders with an empty store_id. Such
 * an order is placed with every shop and service account (service type "1" or "2"; drivers get
 * none), as if each had received it, and a status change made by one of them moves it for all.
 * An order with a store_id is that store's only. Answers add the customer's user_fullname and
 * user_phone from the customers table; an order's items ("order_items") are answered with the
 * name and image of their catalogue product.
 * Delivery boys ("delivery_boys") are people registered on the platform, not tied to a store:
 * every shop and service account is offered all of them.
 * An order moves 0 new -> 1 accepted -> 2 ready (scheduled) -> 4 delivered (completed); a new order
 * may be cancelled (3). A ready order with nobody assigned takes a delivery boy (status "2" sent
 * with boy_id), and only an assigned one can be delivered. Any other change is refused.
 * dashboard lists the store's orders of the day asked (with the status asked, if any) and, as
 * "pendingorders", its orders from earlier days that are still open (0, 1 or 2). The sales of a
 * date range are its delivered orders of those days, with their total.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.backend.Backend.object;

class Orders {

    /** For each status change, the status the order must have. */
    private static final Map<String, String> FROM = Map.of("1", "0", "3", "0", "2", "1", "4", "2");

    private static final Map<String, String> DONE = Map.of("1", "Order accepted", "3", "Order cancelled",
            "2", "Order is ready", "4", "Order completed");

    static void register(Backend b) {
        b.route(Backend.STORE + "dashboard", call -> {
            JsonArray orders = new JsonArray();
            JsonArray pending = new JsonArray();
            String date = call.param("date");
            String status = call.param("status");
            for (JsonObject order : placedWith(b, call)) {
                String day = text(order, "on_date");
                String now = text(order, "status");
                if (status.isEmpty() || status.equals(now)) {
                    if (day.equals(date)) {
                        orders.add(answer(b, order));
                    } else if (day.compareTo(date) < 0 && now.matches("[012]")) {
                        pending.add(answer(b, order));
                    }
                }
            }
            return object("orders", orders, "pendingorders", pending);
        });

        b.route(Backend.STORE + "update_orderstatus", call -> {
            JsonObject order = b.row("orders", "sale_id", call.param("order_id"));
            if (order == null || !placedWith(b, call).contains(order)) {
                return response(false, "Order not found");
            }
            String status = call.param("status_id");
            String now = text(order, "status");
            boolean assigned = !text(order, "assign_to").isEmpty();
            boolean assign = status.equals("2") && call.has("boy_id");
            JsonObject boy = b.row("delivery_boys", "id", call.param("boy_id"));
            if (assign ? !now.equals("2") || assigned || boy == null
                    : !now.equals(FROM.get(status)) || status.equals("4") && !assigned) {
                return response(false, "Not allowed: the order's status is " + now);
            }
            if (assign) {
                order.add("assign_to", boy.get("user_name"));
                order.add("boy_id", boy.get("id"));
                return response(true, "Order assigned to " + text(boy, "user_name"));
            }
            order.addProperty("status", status);
            return response(true, DONE.get(status));
        });

        b.route(Backend.STORE + "delivery_boy", call -> {
            if (!isShop(b, call)) {
                return object("status", false, "message", "Store not found");
            }
            return object("status", true, "delivery_boy", b.table("delivery_boys"), "message", "");
        });

        b.route(Backend.ADMIN + "order_details", call -> {
            JsonArray items = new JsonArray();
            for (JsonObject item : b.rows("order_items", "sale_id", call.param("sale_id"))) {
                JsonObject product = b.row("products", "product_id", text(item, "product_id"));
                items.add(object("product_name", product.get("product_name"), "product_image", product.get("product_image"),
                        "price", item.get("price"), "qty", item.get("qty")));
            }
            return items;
        });

        b.route(Backend.STORE + "orderlist", call -> {
            JsonArray orders = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (JsonObject order : placedWith(b, call)) {
                String day = text(order, "on_date");
                if (text(order, "status").equals("4") && day.compareTo(call.param("fromdate")) >= 0
                        && day.compareTo(call.param("todate")) <= 0) {
                    orders.add(answer(b, order));
                    total = total.add(new BigDecimal(text(order, "total_amount")));
                }
            }
            return object("orders", orders, "totalsales", total.toPlainString());
        });

        // The customers who have an order placed with the store, each once.
        b.route(Backend.STORE + "all_users", call -> {
            JsonArray users = new JsonArray();
            List<JsonObject> orders = placedWith(b, call);
            for (JsonElement customer : b.table("customers")) {
                String id = text(customer.getAsJsonObject(), "user_id");
                if (orders.stream().anyMatch(order -> text(order, "user_id").equals(id))) {
                    JsonObject user = new JsonObject();
                    for (String key : new String[]{"user_id", "user_fullname", "user_phone", "user_email", "wallet", "rewards", "status", "user_code"}) {
                        user.add(key, customer.getAsJsonObject().get(key));
                    }
                    users.add(user);
                }
            }
            return users;
        });
    }

    /** The sending store is a shop or a service account. */
    private static boolean isShop(Backend b, Backend.Call call) {
        JsonObject store = b.row("stores", "user_id", call.param("store_id"));
        return store != null && text(store, "service_type").matches("[12]");
    }

    /** The orders placed with the sending store: its own and those placed with every store. */
    private static List<JsonObject> placedWith(Backend b, Backend.Call call) {
        List<JsonObject> orders = new ArrayList<>();
        if (isShop(b, call)) {
            orders.addAll(b.rows("orders", "store_id", ""));
            orders.addAll(b.rows("orders", "store_id", call.param("store_id")));
        }
        return orders;
    }

    /** An order with its customer's name and phone. */
    private static JsonObject answer(Backend b, JsonObject order) {
        JsonObject answer = order.deepCopy();
        JsonObject customer = b.row("customers", "user_id", text(order, "user_id"));
        answer.add("user_fullname", customer.get("user_fullname"));
        answer.add("user_phone", customer.get("user_phone"));
        return answer;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /** The answer of update_orderstatus, read by the app as response.status and response.message. */
    private static JsonObject response(boolean ok, String message) {
        return object("response", object("status", ok, "message", message));
    }
}
