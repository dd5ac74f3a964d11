/*
 * Stand-in for the shop's HTTP API, which can't be had here: a small working server, not the shop's own.
 * It answers the paths and parameters that com.renvivex.retrofit.rest.Services declares, with the seed
 * brands, items and banners of stubs/data/shop.json, the images of stubs/data/uploads, and users kept in
 * memory for the run. Run alone: mvn -q test-compile exec:java -Dexec.mainClass=stubshop.StubShopServer
 * -Dexec.classpathScope=test -Dexec.arguments=8080 (0 takes a free port).
 */
package stubshop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StubShopServer {
    private static final Path DATA = Paths.get("stubs", "data");
    private static final Pattern PART_NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    public static class User {
        public String id, firstName, lastName, email, password, phone, image = "";
        public transient String token;
    }

    private final Gson gson = new Gson();
    private final JsonObject shop;
    private final Path uploads;
    private final List<User> users = new ArrayList<>();
    private final HttpServer server;

    public StubShopServer(int port) throws IOException {
        shop = JsonParser.parseString(Files.readString(DATA.resolve("shop.json"))).getAsJsonObject();
        uploads = Files.createTempDirectory("stub-shop-uploads");
        Path seed = DATA.resolve("uploads");
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = uploads.resolve(seed.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.createDirectories(uploads.resolve("users"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubShopServer shop = new StubShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub shop server at " + shop.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public User user(String email) {
        return find(candidate -> candidate.email.equals(email));
    }

    private synchronized User find(Predicate<User> match) {
        for (User user : users) if (match.test(user)) return user;
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                Path file = uploads.resolve(path.substring("/uploads/".length())).normalize();
                if (file.startsWith(uploads) && Files.isRegularFile(file)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            JsonObject reply = answer(exchange.getRequestMethod() + " " + path, query, exchange);
            if (reply == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String call, Map<String, String> query, HttpExchange exchange) throws IOException {
        switch (call) {
            case "POST /registration": return registration(multipart(exchange));
            case "POST /login": return login(form(body(exchange)));
            case "POST /update_user": return updateUser(query.get("id"), multipart(exchange));
            case "POST /Logout_token": return logout(form(body(exchange)).get("id"));
            case "GET /getItems": return reply(0, "", "all_item", rows(shop.getAsJsonArray("brands"), "brandno", "brandname"));
            case "GET /show_catItem": {
                JsonObject brand = find(shop.getAsJsonArray("brands"), "brandno", query.get("brandno"));
                if (brand == null) return reply(1, "No such brand", "catItem", new JsonArray());
                return reply(0, "", "catItem", rows(brand.getAsJsonArray("items"), "itemname"));
            }
            case "GET /show_details_catitem": {
                JsonObject brand = find(shop.getAsJsonArray("brands"), "brandno", query.get("brandno"));
                JsonObject item = brand == null ? null : find(brand.getAsJsonArray("items"), "itemname", query.get("itemname"));
                if (item != null) {
                    item = item.deepCopy();
                    item.add("brandname", brand.get("brandname"));
                }
                return found("itemDetails", item, "No such item");
            }
            case "GET /show_e3lan": return reply(0, "", "e3lan", shop.getAsJsonArray("e3lan"));
            case "GET /show_e3lan_ByID":
                return found("e3lanDetails", find(shop.getAsJsonArray("e3lan"), "id", query.get("id")), "No such banner");
            default: return null;
        }
    }

    private synchronized JsonObject registration(Map<String, String[]> parts) {
        String email = text(parts.get("email"));
        if (user(email) != null) return reply(1, "This email is already registered", null, null);
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.firstName = text(parts.get("first_name"));
        user.lastName = text(parts.get("last_name"));
        user.email = email;
        user.phone = text(parts.get("phone"));
        user.password = text(parts.get("password"));
        user.token = text(parts.get("device_token"));
        users.add(user);
        return reply(0, "Registered, welcome " + user.firstName, null, null);
    }

    private synchronized JsonObject login(Map<String, String> fields) {
        User user = user(fields.get("email"));
        if (user == null || !user.phone.equals(fields.get("phone"))) return reply(1, "Wrong email or phone", null, null);
        user.token = fields.get("device_token");
        return reply(0, "Welcome back " + user.firstName, "login", userRows(user));
    }

    private synchronized JsonObject updateUser(String id, Map<String, String[]> parts) throws IOException {
        User user = find(candidate -> candidate.id.equals(id));
        if (user == null) return reply(1, "No such user", null, null);
        if (parts.containsKey("first_name")) user.firstName = text(parts.get("first_name"));
        if (parts.containsKey("last_name")) user.lastName = text(parts.get("last_name"));
        if (parts.containsKey("password")) user.password = text(parts.get("password"));
        if (parts.containsKey("email")) user.email = text(parts.get("email"));
        if (parts.containsKey("phone")) user.phone = text(parts.get("phone"));
        String[] image = parts.get("image");
        if (image != null && image[0] != null) {
            user.image = user.id + "_" + Paths.get(image[0]).getFileName();
            Files.write(uploads.resolve("users").resolve(user.image), image[1].getBytes(StandardCharsets.ISO_8859_1));
        }
        return reply(0, "Profile updated", "login", userRows(user));
    }

    private synchronized JsonObject logout(String id) {
        User user = find(candidate -> candidate.id.equals(id));
        if (user == null) return reply(1, "No such user", null, null);
        user.token = null;
        return reply(0, "Logged out", null, null);
    }

    /** The first object in the list whose field has the value, or null. */
    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    /** A reply listing the one object found, or saying that it is missing. */
    private static JsonObject found(String listName, JsonObject row, String missing) {
        JsonArray list = new JsonArray();
        if (row == null) return reply(1, missing, listName, list);
        list.add(row);
        return reply(0, "", listName, list);
    }

    /** The given fields of each object in the list. */
    private static JsonArray rows(JsonArray list, String... fields) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : list) {
            JsonObject row = new JsonObject();
            for (String field : fields) row.add(field, element.getAsJsonObject().get(field));
            rows.add(row);
        }
        return rows;
    }

    private JsonArray userRows(User user) {
        JsonArray rows = new JsonArray();
        rows.add(gson.toJsonTree(user));
        return rows;
    }

    private static JsonObject reply(int error, String message, String listName, JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        reply.addProperty("message", message);
        if (listName != null) reply.add(listName, list);
        return reply;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The parts of a multipart/form-data body: name to {file name or null, raw bytes as ISO-8859-1}. */
    private static Map<String, String[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            Matcher name = PART_NAME.matcher(head);
            Matcher file = FILE_NAME.matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new String[]{file.find() ? file.group(1) : null,
                        part.substring(split + 4, part.length() - 2)});
            }
        }
        return parts;
    }

    private static String text(String[] part) {
        return part == null ? null : new String(part[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
