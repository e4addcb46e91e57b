/*
 * Stub backend, marketing area: a store's coupons, deals, sliders (with their images) and
 * promotion requests. Part of the stand-in for the app's PHP API (see Backend).
 *
 * Each is a row of "coupons", "deals", "sliders" or "promotions" with the store_id it belongs to,
 * kept with the keys the app sends and lists back.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stub.backend.Backend.object;

class Marketing {

    private static final String[] COUPON = {"from", "to", "coupon_title", "coupon_code", "value", "cart_value", "restriction"};
    private static final String[] DEAL = {"prod_name", "prod_id", "deal_price", "start_date", "start_time", "end_date", "end_time"};

    static void register(Backend b) {
        b.route(Backend.ADMIN + "get_couponlist", call -> object("responce", true,
                "coupons", list(b, "coupons", call, null)));

        b.route(Backend.ADMIN + "add_coupons", call -> saveCoupon(b, call, null));

        b.route(Backend.ADMIN + "edit_coupons", call -> {
            JsonObject coupon = own(b, "coupons", "coupon_id", call.param("coupon_id"), call);
            return coupon == null ? object("responce", false, "error", "Coupon not found") : saveCoupon(b, call, coupon);
        });

        b.route(Backend.ADMIN + "delete_coupon", call -> delete(b, "coupons", "coupon_id", call));

        b.route(Backend.ADMIN + "get_all_deal_product", call -> {
            JsonArray deals = new JsonArray();
            for (JsonObject deal : b.rows("deals", "store_id", call.param("store_id"))) {
                JsonObject product = b.row("products", "product_id", deal.get("prod_id").getAsString());
                deals.add(object("deal_id", deal.get("deal_id"), "product_id", deal.get("prod_id"),
                        "deal_price", deal.get("deal_price"), "product_name", deal.get("prod_name"),
                        "product_image", product.get("product_image"), "start_date", deal.get("start_date"),
                        "start_time", deal.get("start_time"), "end_date", deal.get("end_date"), "end_time", deal.get("end_time")));
            }
            return object("responce", true, "Deal_of_the_day", deals);
        });

        b.route(Backend.ADMIN + "add_dealproduct", call -> saveDeal(b, call, null));

        b.route(Backend.ADMIN + "edit_deal_product", call -> {
            JsonObject deal = own(b, "deals", "deal_id", call.param("deal_id"), call);
            return deal == null ? object("responce", false) : saveDeal(b, call, deal);
        });

        b.route(Backend.ADMIN + "delete_deal_product", call -> delete(b, "deals", "deal_id", call));

        b.route(Backend.ADMIN + "get_sliders_fromstoreapp", call -> list(b, "sliders", call, "slider_type"));

        b.route(Backend.ADMIN + "add_slider_fromstoreapp", call -> {
            if (!call.files.containsKey("slider_img")) {
                return object("response", false, "message", "Image is required");
            }
            return saveSlider(b, call, null);
        });

        b.route(Backend.ADMIN + "edit_slider_fromstoreapp", call -> {
            JsonObject slider = own(b, "sliders", "id", call.param("slider_id"), call);
            return slider == null ? object("response", false, "message", "Slider not found") : saveSlider(b, call, slider);
        });

        b.route(Backend.ADMIN + "delete_slider_fromstoreapp", call -> {
            JsonObject slider = b.row("sliders", "id", call.param("slider_id"));
            boolean found = slider != null && slider.get("slider_type").getAsString().equals(call.param("slider_type"));
            return object("responce", found && b.table("sliders").remove(slider));
        });

        b.route(Backend.ADMIN + "add_promotionrequest", call -> {
            if (b.row("stores", "user_id", call.param("store_id")) == null) {
                return object("response", false, "msg", "Store not found");
            }
            if (!call.has("title") || !call.has("descsription") || !call.has("request_for") || !call.has("type")) {
                return object("response", false, "msg", "Title, description, request for and type are required");
            }
            b.table("promotions").add(object("store_id", call.param("store_id"), "type", call.param("type"),
                    "title", call.param("title"), "descsription", call.param("descsription"),
                    "request_for", call.param("request_for"), "request_status", "Pending",
                    "request_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            return object("response", true, "msg", "Request sent");
        });

        b.route(Backend.ADMIN + "get_promotionrequest", call -> object("responce", true,
                "data", list(b, "promotions", call, "type")));
    }

    /** Checks and stores the coupon's fields, into a new row when coupon is null. */
    private static JsonObject saveCoupon(Backend b, Backend.Call call, JsonObject coupon) {
        if (b.row("stores", "user_id", call.param("store_id")) == null) {
            return object("responce", false, "error", "Store not found");
        }
        for (String field : COUPON) {
            if (!call.has(field)) {
                return object("responce", false, "error", field + " is required");
            }
        }
        if (!call.param("from").matches("\\d{4}-\\d{2}-\\d{2}") || !call.param("to").matches("\\d{4}-\\d{2}-\\d{2}")) {
            return object("responce", false, "error", "Dates must be yyyy-MM-dd");
        }
        if (call.param("to").compareTo(call.param("from")) < 0) {
            return object("responce", false, "error", "'to date' is before 'from date'");
        }
        if (coupon == null) {
            coupon = object("coupon_id", b.nextId("coupons", "coupon_id"), "store_id", call.param("store_id"));
            b.table("coupons").add(coupon);
        }
        for (String field : COUPON) {
            coupon.addProperty(field, call.param(field));
        }
        return object("responce", true);
    }

    private static JsonObject saveDeal(Backend b, Backend.Call call, JsonObject deal) {
        for (String field : DEAL) {
            if (!call.has(field)) {
                return object("responce", false);
            }
        }
        if (b.row("stores", "user_id", call.param("store_id")) == null || b.row("products", "product_id", call.param("prod_id")) == null) {
            return object("responce", false);
        }
        if (deal == null) {
            deal = object("deal_id", b.nextId("deals", "deal_id"), "store_id", call.param("store_id"));
            b.table("deals").add(deal);
        }
        for (String field : DEAL) {
            deal.addProperty(field, call.param(field));
        }
        return object("responce", true);
    }

    /** Stores the slider's fields (into a new row when slider is null) and its image, if sent, under uploads/sliders. */
    private static JsonObject saveSlider(Backend b, Backend.Call call, JsonObject slider) {
        if (b.row("stores", "user_id", call.param("store_id")) == null) {
            return object("response", false, "message", "Store not found");
        }
        if (!call.has("slider_title") || !call.has("sub_cat")) {
            return object("response", false, "message", "Category and title are required");
        }
        if (slider == null) {
            slider = object("id", b.nextId("sliders", "id"));
            b.table("sliders").add(slider);
        }
        for (String field : new String[]{"store_id", "slider_title", "slider_url", "sub_cat", "slider_type", "slider_status"}) {
            slider.addProperty(field, call.param(field));
        }
        if (call.files.containsKey("slider_img")) {
            slider.addProperty("slider_image", b.saveUpload("sliders", call.param("slider_img.filename"), call.files.get("slider_img")));
        }
        return object("response", true, "message", "Saved");
    }

    /** The rows of the store sent, with the field (if any) equal to the value sent under its name. */
    private static JsonArray list(Backend b, String table, Backend.Call call, String field) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : b.rows(table, "store_id", call.param("store_id"))) {
            if (field == null || row.get(field).getAsString().equals(call.param(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The row with the id, if it belongs to the store sent. */
    private static JsonObject own(Backend b, String table, String idField, String id, Backend.Call call) {
        JsonObject row = b.row(table, idField, id);
        return row != null && row.get("store_id").getAsString().equals(call.param("store_id")) ? row : null;
    }

    private static JsonObject delete(Backend b, String table, String idField, Backend.Call call) {
        JsonObject row = b.row(table, idField, call.param(idField));
        return object("responce", row != null && b.table(table).remove(row));
    }
}
