/*
 * Stub backend, catalogue area: categories, brands, the catalogue, a store's own products (list,
 * status, price, bar code, stock, details, removal) and its requests to add a product by bar
 * code. Part of the stand-in for the app's PHP API (see Backend).
 *
 * The catalogue ("categories", "brands", "products") is shared by every store; the default rows
 * have an empty store_id, the categories and products a store makes carry its id. A store's own
 * products are the rows of "store_products": store_id, product_id and the store's own mrp, price,
 * stock, purchase and sale totals (purstock, sellstock), status, bar_code and details, which are
 * answered over the catalogue row of that product.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stub.backend.Backend.object;

class Catalogue {

    /** Products in one page of all_products. */
    static final int PAGE = 10;

    static void register(Backend b) {
        // The children of a parent ("" is the top level): the defaults and those of the store
        // named by store_id or created_by.
        b.route(Backend.ADMIN + "get_categories", call -> {
            String parent = call.has("parent") ? call.param("parent") : "0";
            JsonArray data = new JsonArray();
            for (JsonObject category : b.rows("categories", "parent", parent)) {
                String storeId = text(category, "store_id");
                if (storeId.isEmpty() || storeId.equals(call.param("store_id")) || storeId.equals(call.param("created_by"))) {
                    data.add(category);
                }
            }
            return object("responce", true, "data", data);
        });

        b.route(Backend.ADMIN + "singlecategoryDetails", call -> {
            JsonObject category = b.row("categories", "id", call.param("cat_id"));
            if (category == null) {
                return object("responce", false, "message", "Category not found");
            }
            return object("responce", true, "data", object("id", text(category, "id"), "title", text(category, "title"),
                    "parentid", text(category, "parent")));
        });

        b.route(Backend.ADMIN + "get_brands", call -> object("responce", true, "brandlist", b.table("brands")));

        // Each new top-level category gets an "All" sub-category first, as the default ones have:
        // the app drops it from lists.
        b.route(Backend.ADMIN + "add_category", call -> {
            String storeId = call.param("store_id");
            String parent = call.param("parent");
            if (b.row("stores", "user_id", storeId) == null) {
                return object("response", false, "message", "Store not found");
            }
            if (!call.has("cat_title") || !call.files.containsKey("cat_img")) {
                return object("response", false, "message", "Title and image are required");
            }
            if (!parent.equals("0") && b.row("categories", "id", parent) == null) {
                return object("response", false, "message", "Parent category not found");
            }
            String image = b.saveUpload("category", call.param("cat_img.filename"), call.files.get("cat_img"));
            String id = addCategory(b, call.param("cat_title"), image, parent, storeId);
            if (parent.equals("0")) {
                addCategory(b, "All", image, id, storeId);
            }
            return object("response", true, "message", "Category created");
        });

        b.route(Backend.ADMIN + "edit_category", call -> {
            JsonObject category = b.row("categories", "id", call.param("cat_id"));
            if (category == null) {
                return object("response", false, "message", "Category not found");
            }
            if (text(category, "store_id").isEmpty() || !text(category, "store_id").equals(call.param("store_id"))) {
                return object("response", false, "message", "You can not edit 'Default Categories'");
            }
            if (!call.has("cat_title")) {
                return object("response", false, "message", "Title is required");
            }
            category.addProperty("title", call.param("cat_title"));
            if (call.files.containsKey("cat_img")) {
                category.addProperty("image", b.saveUpload("category", call.param("cat_img.filename"), call.files.get("cat_img")));
            }
            return object("response", true, "message", "Category updated");
        });

        // A page of the catalogue products (made by no store) that the store has not added yet
        // ("product_list"), or of the store's own products with their stock and totals
        // ("my_product"; stock_out "1" out of stock, "0" in stock, else all).
        b.route(Backend.STORE + "all_products", call -> {
            String storeId = call.param("store_id");
            List<JsonObject> found = new ArrayList<>();
            if (call.param("called_for").equals("my_product")) {
                for (JsonObject own : b.rows("store_products", "store_id", storeId)) {
                    int stock = number(own, "stock");
                    if (!(call.param("stock_out").equals("1") && stock > 0 || call.param("stock_out").equals("0") && stock <= 0)) {
                        found.add(merged(b, own));
                    }
                }
            } else {
                for (JsonElement row : b.table("products")) {
                    JsonObject product = row.getAsJsonObject();
                    if (text(product, "store_id").isEmpty() && own(b, storeId, text(product, "product_id")) == null) {
                        found.add(product);
                    }
                }
            }
            JsonArray page = new JsonArray();
            found.stream().filter(product -> inCategory(b, product, call.param("cat_id"))
                            && (!call.has("brand_id") || call.param("brand_id").equals(text(product, "brand_id"))))
                    .skip((Integer.parseInt(call.param("page")) - 1L) * PAGE).limit(PAGE).forEach(page::add);
            return page;
        });

        b.route(Backend.ADMIN + "add_product", call -> {
            String storeId = call.param("store_id");
            if (b.row("stores", "user_id", storeId) == null) {
                return object("response", false, "message", "Store not found");
            }
            if (b.row("categories", "id", call.param("cat_id")) == null) {
                return object("response", false, "message", "Category not found");
            }
            if (!call.has("prod_title") || !call.has("mrp") || !call.has("price")) {
                return object("response", false, "message", "Title, MRP and price are required");
            }
            String id = b.nextId("products", "product_id");
            b.table("products").add(object("product_id", id, "product_name", call.param("prod_title"),
                    "category_id", call.param("cat_id"), "brand_id", "", "mrp", call.param("mrp"), "price", call.param("price"),
                    "unit_value", call.param("unit_value"), "unit", call.param("unit"), "increament", "1",
                    "rewards", call.param("rewards"), "product_image", image(b, call, "prod_img", ""),
                    "bar_code", call.param("bar_code"), "stock", "0", "status", "1",
                    "product_description", call.param("product_description"), "store_id", storeId));
            JsonObject own = object("store_id", storeId, "product_id", id, "mrp", call.param("mrp"),
                    "price", call.param("price"), "stock", "0", "status", "1");
            b.table("store_products").add(own);
            if (call.has("stockqty")) {
                addStock(own, Integer.parseInt(call.param("stockqty").trim()));
            }
            return object("response", true, "message", "Product added");
        });

        // Only a product the store made can be edited; its bar code is the store's own.
        b.route(Backend.ADMIN + "edit_products", call -> {
            JsonObject product = b.row("products", "product_id", call.param("prod_id"));
            JsonObject own = own(b, call.param("store_id"), call.param("prod_id"));
            if (product == null || own == null || !text(product, "store_id").equals(call.param("store_id"))) {
                return object("response", false, "message", "You can not edit this product");
            }
            if (!call.has("prod_title") || b.row("categories", "id", call.param("cat_id")) == null) {
                return object("response", false, "message", "Title and category are required");
            }
            product.addProperty("product_name", call.param("prod_title"));
            product.addProperty("category_id", call.param("cat_id"));
            product.addProperty("unit", call.param("unit"));
            product.addProperty("product_description", call.param("product_description"));
            product.addProperty("product_image", image(b, call, "prod_img", text(product, "product_image")));
            own.addProperty("bar_code", call.param("bar_code"));
            return object("response", true, "message", "Product updated");
        });

        b.route(Backend.ADMIN + "get_single_product", call -> {
            JsonObject product = b.row("products", "product_id", call.param("product_id"));
            if (product == null) {
                return object("responce", false, "message", "Product not found");
            }
            JsonObject own = own(b, call.param("store_id"), call.param("product_id"));
            JsonObject details = own == null ? product : merged(b, own);
            JsonArray images = new JsonArray();
            images(details).forEach(name -> images.add(object("detail_value", name)));
            return object("responce", true, "HowtoUse", detail(details, "how_to_use"), "Benefits", detail(details, "benefits"),
                    "Desclimer", detail(details, "disclaimer"),
                    "ProductInformation", details.has("information") ? details.get("information") : new JsonArray(),
                    "Images", images);
        });

        // The store's details of one of its products: texts, specifications, and images (the first
        // is the product's image).
        b.route(Backend.ADMIN + "edit_product_details", call -> {
            JsonObject own = own(b, call.param("store_id"), call.param("product_id"));
            if (own == null) {
                return object("responce", false, "message", "Product not found in your products");
            }
            JsonArray information = new JsonArray();
            if (call.has("information")) {
                for (JsonElement spec : JsonParser.parseString(call.param("information")).getAsJsonArray()) {
                    information.add(object("detail_key", text(spec.getAsJsonObject(), "key"), "detail_value", text(spec.getAsJsonObject(), "value")));
                }
            }
            List<String> names = images(merged(b, own));
            if (call.has("deleted_images")) {
                for (JsonElement image : JsonParser.parseString(call.param("deleted_images")).getAsJsonArray()) {
                    names.remove(text(image.getAsJsonObject(), "value"));
                }
            }
            for (int i = 0; call.files.containsKey("image" + i); i++) {
                names.add(image(b, call, "image" + i, ""));
            }
            JsonArray images = new JsonArray();
            names.forEach(images::add);
            own.addProperty("how_to_use", call.param("how_to_use"));
            own.addProperty("benefits", call.param("benefits"));
            own.addProperty("disclaimer", call.param("disclaimer"));
            own.add("information", information);
            own.add("images", images);
            own.addProperty("product_image", names.isEmpty() ? "" : names.get(0));
            return object("responce", true, "message", "Product updated");
        });

        b.route(Backend.ADMIN + "get_products", call -> {
            JsonArray data = new JsonArray();
            for (JsonObject own : b.rows("store_products", "store_id", call.param("store_id"))) {
                JsonObject product = merged(b, own);
                if (inCategory(b, product, call.param("cat_id"))
                        && (!call.has("brand_id") || call.param("brand_id").equals(text(product, "brand_id")))) {
                    data.add(product);
                }
            }
            return object("responce", true, "data", data);
        });

        b.route(Backend.ADMIN + "update_productstauts", call -> {
            JsonObject own = own(b, call.param("store_id"), call.param("product_id"));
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
            JsonObject own = own(b, call.param("store_id"), call.param("product_id"));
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
                    addStock(own, Integer.parseInt(call.param("stockqty")));
                }
                return result(true, added ? "Added" : "Updated");
            }
            if (own == null) {
                return result(false, "Product not found");
            }
            // A purchase (+n) or a sale (-n); no sale takes the stock below zero.
            if (type.equals("stock_update") && call.param("stockqty").matches("-?[0-9]+")) {
                int quantity = Integer.parseInt(call.param("stockqty"));
                if (number(own, "stock") + quantity < 0) {
                    return result(false, "Not enough stock");
                }
                addStock(own, quantity);
                return result(true, quantity < 0 ? "Sold" : "Purchased");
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

    /** The store's own row of the product, or null. */
    private static JsonObject own(Backend b, String storeId, String productId) {
        for (JsonObject row : b.rows("store_products", "store_id", storeId)) {
            if (text(row, "product_id").equals(productId)) {
                return row;
            }
        }
        return null;
    }

    /** The catalogue row of the store's product with the store's own fields over it. */
    private static JsonObject merged(Backend b, JsonObject own) {
        JsonObject product = b.row("products", "product_id", text(own, "product_id")).deepCopy();
        product.addProperty("purstock", "0");
        product.addProperty("sellstock", "0");
        own.entrySet().forEach(field -> product.add(field.getKey(), field.getValue()));
        return product;
    }

    /** Adds a quantity (a sale when negative) to the stock and to the purchase or sale total. */
    private static void addStock(JsonObject own, int quantity) {
        String total = quantity < 0 ? "sellstock" : "purstock";
        own.addProperty("stock", String.valueOf(number(own, "stock") + quantity));
        own.addProperty(total, String.valueOf(number(own, total) + Math.abs(quantity)));
    }

    private static String addCategory(Backend b, String title, String image, String parent, String storeId) {
        String id = b.nextId("categories", "id");
        b.table("categories").add(object("id", id, "title", title, "image", image, "parent", parent, "store_id", storeId, "status", "1"));
        return id;
    }

    /** The name of the uploaded file of a part, stored under uploads/products, or the given name. */
    private static String image(Backend b, Backend.Call call, String part, String otherwise) {
        return call.files.containsKey(part) ? b.saveUpload("products", call.param(part + ".filename"), call.files.get(part)) : otherwise;
    }

    /** The product's image file names: its own list once edited, else its one image. */
    private static List<String> images(JsonObject product) {
        List<String> names = new ArrayList<>();
        if (product.has("images")) {
            product.getAsJsonArray("images").forEach(name -> names.add(name.getAsString()));
        } else if (!text(product, "product_image").isEmpty()) {
            names.add(text(product, "product_image"));
        }
        return names;
    }

    /** A detail text as get_single_product answers it: [{detail_value}], or [] when empty. */
    private static JsonArray detail(JsonObject product, String key) {
        JsonArray detail = new JsonArray();
        if (!text(product, key).isEmpty()) {
            detail.add(object("detail_value", text(product, key)));
        }
        return detail;
    }

    /**
     * True when no category is asked for, or the product is in it or in one of its sub-categories.
     * An "All" sub-category stands for its parent.
     */
    private static boolean inCategory(Backend b, JsonObject product, String categoryId) {
        JsonObject asked = b.row("categories", "id", categoryId);
        if (asked != null && text(asked, "title").equalsIgnoreCase("all")) {
            categoryId = text(asked, "parent");
        }
        JsonObject category = b.row("categories", "id", text(product, "category_id"));
        return categoryId.isEmpty() || categoryId.equals(text(product, "category_id"))
                || category != null && categoryId.equals(text(category, "parent"));
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static int number(JsonObject object, String key) {
        return text(object, key).isEmpty() ? 0 : Integer.parseInt(text(object, key));
    }

    /** The answer of product_update, read by the app as result.status and result.message. */
    private static JsonObject result(boolean ok, String message) {
        return object("result", object("status", String.valueOf(ok), "message", message));
    }
}
