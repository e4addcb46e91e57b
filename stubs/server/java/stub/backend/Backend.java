/*
 * Stub backend: a small working replacement of the app's PHP API (which is not part of this
 * project), on the JDK's HttpServer. Data lives in memory, seeded from stubs/server/seed.json with
 * what other parties make (settings, catalogue, customers, ...). What the app sends is checked and
 * stored, and shows in later answers. Each area of the API is a class with a register() method.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** App paths, relative to the base URL. */
    public static final String ADMIN = "androidapp/index.php/api/";
    public static final String STORE = "androidapp/store/index.php/api/";
    public static final String UPLOADS = "androidapp/uploads/";
    public static final String STORE_UPLOADS = "androidapp/store/uploads/";

    /** The seed file, found from the project's root. */
    static final Path SEED = Paths.get("stubs", "server", "seed.json");

    /** Files that other parties made (seed images), under their path on the server. */
    static final Path FILES = Paths.get("stubs", "server", "files");

    /** The system property that the app's BaseURL reads. */
    public static final String BASE_URL_PROPERTY = "app.base.url";

    private static Backend shared;

    /**
     * The request line being served. The JDK's HttpURLConnection (unlike Android's) sends a URL's
     * spaces unencoded, e.g. the SMS gateway's message, and the server then cuts the URI at the
     * first one; it logs the whole line first, on the thread that serves the request.
     */
    private static final ThreadLocal<String> REQUEST_LINE = new ThreadLocal<>();
    private static final Logger SERVER_LOG = Logger.getLogger("com.sun.net.httpserver");

    static {
        SERVER_LOG.setLevel(Level.FINE);
        SERVER_LOG.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) {
                if ("Exchange request line: {0}".equals(record.getMessage())) {
                    REQUEST_LINE.set((String) record.getParameters()[0]);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public interface Handler {
        /** Returns a JsonElement, or a String sent as it is. */
        Object handle(Call call) throws Exception;
    }

    /** One request: query and form fields, uploaded files, the raw body. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public String body = "";

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A field's value, "" when it was not sent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public boolean has(String name) {
            return !param(name).trim().isEmpty();
        }
    }

    final String url;
    final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Every request served, newest last: "METHOD path params". */
    public final List<String> log = new ArrayList<>();
    JsonObject data;

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reset();
        Accounts.register(this);
        Catalogue.register(this);
        Rides.register(this);
        Bookings.register(this);
        Marketing.register(this);
        Onboarding.register(this);
        Orders.register(this);
        Payments.register(this);
        Dashboard.register(this);
        Profile.register(this);
        server.start();
    }

    /**
     * The backend of this JVM (of this class loader: Robolectric may run several), started once
     * on a free port; BaseURL reads its address from the system property, so it is set on each
     * call, before the app's classes of the caller's class loader load.
     */
    public static synchronized Backend shared() throws IOException {
        if (shared == null) {
            shared = new Backend(0);
        }
        System.setProperty(BASE_URL_PROPERTY, shared.url);
        System.setProperty("app.push.url", shared.url + Rides.PUSH_SEND);
        return shared;
    }

    public String url() {
        return url;
    }

    /** Drops everything stored and reloads the seed. */
    public synchronized void reset() throws IOException {
        String seed = new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8).replace("#BASE#", url);
        data = JsonParser.parseString(seed).getAsJsonObject();
        uploads.clear();
        log.clear();
    }

    public void stop() {
        server.stop(0);
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A table of the data, made empty when it does not exist yet. */
    public synchronized JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The rows of a table whose field equals the value. */
    public synchronized List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : table(table)) {
            JsonObject object = row.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
                found.add(object);
            }
        }
        return found;
    }

    public JsonObject row(String table, String field, String value) {
        List<JsonObject> found = rows(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The next numeric id of a table's id field. */
    synchronized String nextId(String table, String idField) {
        int max = 0;
        for (JsonElement row : table(table)) {
            JsonObject object = row.getAsJsonObject();
            if (object.has(idField)) {
                max = Math.max(max, Integer.parseInt(object.get(idField).getAsString()));
            }
        }
        return String.valueOf(max + 1);
    }

    /** Creates a partner account from the sign-up fields and returns it. */
    public synchronized JsonObject addAccount(Map<String, String> fields) {
        // A new account's settings start off (or empty) until the partner sets them.
        JsonObject store = object("user_image", "", "is_email_varified", "0", "is_mobile_varified", "0",
                "vechileinfosubmitted", "0", "subscription_type", "0", "expiry_date", "", "service_area", "",
                "service_area_distance", "", "deliverycharge", "0", "minorderamount", "0", "opening_time", "",
                "closing_time", "", "time_slot", "", "upi_id", "", "rewards", "0", "onlinepayment", "0",
                "walletpayment", "0", "updateinventory", "0", "accept_sameday_delivery", "0", "home_deilvery", "0");
        fields.forEach(store::addProperty);
        String id = nextId("stores", "user_id");
        store.addProperty("user_id", id);
        store.addProperty("user_code", "CRD" + (1000 + Integer.parseInt(id)));
        store.addProperty("user_status", "0");
        store.addProperty("isonline", "0");
        store.addProperty("kyc_status", "0");
        JsonObject industry = row("industries", "industry_id", store.get("industry_id").getAsString());
        store.addProperty("industry_name", industry == null ? "" : industry.get("industry_name").getAsString());
        store.addProperty("rewards", "0");
        table("stores").add(store);
        return store;
    }

    public JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    /** Stores an uploaded file under uploads/<folder>/ and returns its file name. */
    String saveUpload(String folder, String name, byte[] bytes) {
        return saveUpload(UPLOADS, folder, name, bytes);
    }

    /** The same under another uploads root (STORE_UPLOADS for the store API's files). */
    String saveUpload(String root, String folder, String name, byte[] bytes) {
        String fileName = System.currentTimeMillis() + "_" + name;
        uploads.put(root + folder + "/" + fileName, bytes);
        return fileName;
    }

    public byte[] upload(String folder, String fileName) {
        return uploads.get(UPLOADS + folder + "/" + fileName);
    }

    static JsonObject object(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            String key = (String) keysAndValues[i];
            if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else {
                object.addProperty(key, value == null ? null : value.toString());
            }
        }
        return object;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1).trim();
        Call call = new Call(exchange.getRequestMethod(), path);
        String query = exchange.getRequestURI().getRawQuery();
        String line = REQUEST_LINE.get();
        REQUEST_LINE.remove();
        if (line != null) {
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
        }
        parseForm(query, call.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), call);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        } else {
            call.body = new String(body, StandardCharsets.UTF_8);
        }
        synchronized (this) {
            log.add(call.method + " " + path + " " + call.params);
        }
        byte[] answer;
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        try {
            Handler handler = routes.get(path);
            if (handler != null) {
                Object result;
                synchronized (this) {
                    result = handler.handle(call);
                }
                answer = (result instanceof String ? (String) result : gson.toJson((JsonElement) result))
                        .getBytes(StandardCharsets.UTF_8);
            } else if (uploads.containsKey(path)) {
                answer = uploads.get(path);
                contentType = "image/png";
            } else if (FILES.resolve(path).normalize().startsWith(FILES) && Files.isRegularFile(FILES.resolve(path))) {
                answer = Files.readAllBytes(FILES.resolve(path));
                contentType = "image/png";
            } else {
                status = 404;
                answer = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
                contentType = "text/plain";
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher matcher = DISPOSITION.matcher(part.substring(0, headerEnd));
            if (!matcher.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (matcher.group(2) != null) {
                call.files.put(matcher.group(1), bytes);
                call.params.put(matcher.group(1) + ".filename", matcher.group(2));
            } else {
                call.params.put(matcher.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
