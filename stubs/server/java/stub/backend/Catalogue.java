/*
 * Stub backend, catalogue area: a store's own products (list, status, price, bar code, removal)
 * and its requests to add a product by bar code. Part of the stand-in for the app's PHP API (see
 * Backend).
 *
 * The catalogue ("categories", "brands", "products") is shared by every store. A store's own
 * products are the rows of "store_products": store_id, product_id and the store's own mrp, price,
 * stock, status and bar_code, which are answered over the catalogue row of that product.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stub.backend.Backend.object;

class Catalogue {

    static void register(Backend b) {
        b.route(Backend.ADMIN + "get_products", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject own : b.rows("store_products", "store_id", call.param("store_id"))) {
                JsonObject product = b.row("products", "product_id", text(own, "product_id")).deepCopy();
                own.entrySet().forEach(field -> product.add(field.getKey(), field.getValue()));
                if (inCategory(b, product, call.param("cat_id"))
                        && (!call.has("brand_id") || call.param("brand_id").equals(text(product, "brand_id")))) {
                    data.add(product);
                }
            }
            return object("responce", true, "data", data);
        });

        b.route(Backend.ADMIN + "update_productstauts", call -> {
            JsonObject own = own(b, call);
            if (own == null) {
                return object("responce", false, "message", "Product not found");
            }
            if (!call.param("status").matches("[01]")) {
                return object("responce", false, "message", "Invalid status");
            }
            own.addProperty("status", call.param("status"));
            return object("responce", true, "message", call.param("status").equals("1") ? "Product enabled" : "Product disabled");
        });

        // The message is a verb that the app follows with " Successfully".
        b.route(Backend.STORE + "product_update", call -> {
            JsonObject own = own(b, call);
            String type = call.param("update_type");
            if (type.equals("product_update")) {
                if (!call.has("mrp") || !call.has("price")) {
                    return result(false, "MRP and price are required");
                }
                if (b.row("stores", "user_id", call.param("store_id")) == null) {
                    return result(false, "Store not found");
                }
                if (b.row("products", "product_id", call.param("product_id")) == null) {
                    return result(false, "Product not found");
                }
                boolean added = own == null;
                if (added) {
                    own = object("store_id", call.param("store_id"), "product_id", call.param("product_id"), "stock", "0", "status", "1");
                    b.table("store_products").add(own);
                }
                own.addProperty("mrp", call.param("mrp"));
                own.addProperty("price", call.param("price"));
                if (call.has("stockqty")) {
                    own.addProperty("stock", String.valueOf(Integer.parseInt(text(own, "stock")) + Integer.parseInt(call.param("stockqty"))));
                }
                return result(true, added ? "Added" : "Updated");
            }
            if (own == null) {
                return result(false, "Product not found");
            }
            if (type.equals("bar_code") && call.has("bar_code")) {
                own.addProperty("bar_code", call.param("bar_code"));
                return result(true, "Bar code added");
            }
            if (type.equals("delete")) {
                b.table("store_products").remove(own);
                return result(true, "Deleted");
            }
            return result(false, "Nothing to update");
        });

        b.route(Backend.ADMIN + "add_productrequest", call -> {
            if (b.row("stores", "user_id", call.param("store_id")) == null) {
                return object("responce", false, "message", "Store not found");
            }
            if (!call.has("bar_code")) {
                return object("responce", false, "message", "Bar code is required");
            }
            b.table("product_requests").add(object("request_id", b.nextId("product_requests", "request_id"),
                    "store_id", call.param("store_id"), "bar_code", call.param("bar_code"),
                    "request_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "request_status", "Pending"));
            return object("responce", true, "message", "Request sent");
        });

        b.route(Backend.ADMIN + "get_productrequest", call -> {
            JsonArray data = new JsonArray();
            b.rows("product_requests", "store_id", call.param("store_id")).forEach(data::add);
            return object("responce", true, "data", data);
        });
    }

    /** The store's own row of the product sent, or null. */
    private static JsonObject own(Backend b, Backend.Call call) {
        for (JsonObject row : b.rows("store_products", "store_id", call.param("store_id"))) {
            if (text(row, "product_id").equals(call.param("product_id"))) {
                return row;
            }
        }
        return null;
    }

    /** True when no category is asked for, or the product is in it or in one of its sub-categories. */
    private static boolean inCategory(Backend b, JsonObject product, String categoryId) {
        JsonObject category = b.row("categories", "id", text(product, "category_id"));
        return categoryId.isEmpty() || categoryId.equals(text(product, "category_id"))
                || category != null && categoryId.equals(text(category, "parent"));
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /** The answer of product_update, read by the app as result.status and result.message. */
    private static JsonObject result(boolean ok, String message) {
        return object("result", object("status", String.valueOf(ok), "message", message));
    }
}
