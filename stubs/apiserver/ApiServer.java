// Stand-in for the SDK's game API server (the host behind ApiEndpoints, paths under /v1/): a
// small in-memory HTTP server for tests and the example app. It is a stand-in, not the real
// server. It reads the apps and their products from a JSON config file, keeps users, codes,
// roles and orders in memory, and answers every form POST with HTTP 200 and a JSON body whose
// errorCode is 0 on success.
package apiserver;

import com.google.gson.Gson;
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
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    /** One account of one app. */
    private static class Account {
        String userId;
        String appid;
        String email;
        String password;
        String token;
        String showName;
        int bindStatus;
        String resetPwdToken;
    }

    /** One registered order. */
    private static class Order {
        String orderId;
        String appid;
        String userId;
        String goodsId;
        String status;
    }

    private final HttpServer server;
    private final Map<String, JsonObject> apps = new HashMap<>();
    private final Map<String, Account> users = new HashMap<>();
    private final Map<String, String> openCodes = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private int nextUserId = 10001;
    private int nextOrderId = 1;

    private ApiServer(int port, String configPath) throws IOException {
        JsonObject config = JsonParser.parseString(Files.readString(Path.of(configPath))).getAsJsonObject();
        for (JsonElement app : config.getAsJsonArray("apps")) {
            apps.put(app.getAsJsonObject().get("appid").getAsString(), app.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Loads the config and starts serving on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port, String configPath) throws IOException {
        ApiServer api = new ApiServer(port, configPath);
        api.server.start();
        return api;
    }

    /** The port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** args: [port, default 8080] [config path, default stubs/apiserver/config.json]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String config = args.length > 1 ? args[1] : "stubs/apiserver/config.json";
        ApiServer api = start(port, config);
        System.out.println("API stand-in listening on http://127.0.0.1:" + api.port());
    }

    // Test hooks: read-only views of the kept state.

    /** The code last sent to that email and not yet used, or null. */
    public synchronized String lastCode(String email) {
        return openCodes.get(email);
    }

    /** The role last reported for that user, or null. */
    public synchronized Map<String, String> role(String userId) {
        return roles.containsKey(userId) ? Collections.unmodifiableMap(new HashMap<>(roles.get(userId))) : null;
    }

    /** "registered" or "paid", or null for an unknown order. */
    public synchronized String orderStatus(String orderId) {
        return orders.containsKey(orderId) ? orders.get(orderId).status : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), parseForm(body));
        } catch (RuntimeException e) {
            reply = error(500, "server error: " + e);
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private synchronized JsonObject answer(String path, Map<String, String> p) {
        JsonObject app = apps.get(p.get("appid"));
        if (path.equals("/v1/user/init")) {
            if (app == null || !app.get("appkey").getAsString().equals(p.get("appkey"))) {
                return error(1, "invalid appid or appkey");
            }
            JsonObject reply = error(0, "");
            for (String key : new String[] {"storeStatus", "assativeOpen", "supportMail", "website", "fuQianList", "tpOpen"}) {
                if (app.has(key)) {
                    reply.add(key, app.get(key));
                }
            }
            return reply;
        }
        if (!path.startsWith("/v1/user/") && !path.startsWith("/v1/order/")) {
            return error(404, "not found: " + path);
        }
        if (app == null) {
            return error(1, "unknown appid: " + p.get("appid"));
        }
        String appid = p.get("appid");
        switch (path) {
            case "/v1/user/reg": return register(appid, p);
            case "/v1/user/login": return login(appid, p);
            case "/v1/user/quicklogin": return quickLogin(appid, p);
            case "/v1/user/bind": return bind(appid, p);
            case "/v1/user/sendcode": return sendCode(appid, p);
            case "/v1/user/confirmcode": return confirmCode(appid, p);
            case "/v1/user/resetpwd": return resetPassword(appid, p);
            case "/v1/user/mofpwd": return modifyPassword(appid, p);
            case "/v1/user/extdata": return uploadRole(appid, p);
            case "/v1/order/regorder": return registerOrder(app, p);
            case "/v1/order/confirmorder": return confirmOrder(appid, p);
            default: return error(404, "not found: " + path);
        }
    }

    private JsonObject register(String appid, Map<String, String> p) {
        String email = p.get("email");
        String password = p.get("password");
        if (isEmpty(email) || isEmpty(password)) {
            return error(2, "email and password are required");
        }
        if (byEmail(appid, email) != null) {
            return error(28, "this email is already registered");
        }
        Account user = new Account();
        user.userId = String.valueOf(nextUserId++);
        user.appid = appid;
        user.email = email;
        user.password = password;
        user.token = UUID.randomUUID().toString();
        boolean guest = "1".equals(p.get("isguest"));
        user.bindStatus = guest ? 0 : 2;
        user.showName = guest ? "Guest" + user.userId : email;
        users.put(user.userId, user);
        return reply(user);
    }

    private JsonObject login(String appid, Map<String, String> p) {
        Account user = byEmail(appid, p.get("email"));
        if (user == null || isEmpty(p.get("password")) || !p.get("password").equals(user.password)) {
            return error(5, "wrong email or password");
        }
        return reply(user);
    }

    private JsonObject quickLogin(String appid, Map<String, String> p) {
        Account user = byToken(appid, p.get("userId"), p.get("access_token"));
        return user == null ? expired() : reply(user);
    }

    private JsonObject bind(String appid, Map<String, String> p) {
        Account user = byToken(appid, p.get("userId"), p.get("token"));
        if (user == null) {
            return expired();
        }
        if (user.bindStatus != 0) {
            return error(6, "account already bound");
        }
        if (isEmpty(p.get("email")) || isEmpty(p.get("password"))) {
            return error(2, "email and password are required");
        }
        if (byEmail(appid, p.get("email")) != null) {
            return error(28, "this email is already registered");
        }
        user.email = p.get("email");
        user.password = p.get("password");
        user.bindStatus = 2;
        user.showName = user.email;
        return reply(user);
    }

    private JsonObject sendCode(String appid, Map<String, String> p) {
        String email = p.get("email");
        if (byEmail(appid, email) == null) {
            return error(7, "no account with this email");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        openCodes.put(email, code);
        System.out.println("code for " + email + ": " + code);
        System.out.flush();
        return error(0, "");
    }

    private JsonObject confirmCode(String appid, Map<String, String> p) {
        String email = p.get("email");
        Account user = byEmail(appid, email);
        if (user == null || isEmpty(p.get("code")) || !p.get("code").equals(openCodes.get(email))) {
            return error(8, "wrong verification code");
        }
        openCodes.remove(email);
        user.resetPwdToken = UUID.randomUUID().toString();
        return reply(user);
    }

    private JsonObject resetPassword(String appid, Map<String, String> p) {
        Account user = byEmail(appid, p.get("email"));
        if (user == null || user.resetPwdToken == null || !user.resetPwdToken.equals(p.get("resetPwdToken"))) {
            return error(9, "invalid or expired reset token");
        }
        if (isEmpty(p.get("newPassword"))) {
            return error(2, "new password is required");
        }
        user.password = p.get("newPassword");
        user.resetPwdToken = null;
        return reply(user);
    }

    private JsonObject modifyPassword(String appid, Map<String, String> p) {
        Account user = byToken(appid, p.get("userId"), p.get("access_token"));
        if (user == null) {
            return expired();
        }
        if (isEmpty(p.get("oldPassword")) || !p.get("oldPassword").equals(user.password)) {
            return error(10, "old password is wrong");
        }
        if (isEmpty(p.get("newPassword"))) {
            return error(2, "new password is required");
        }
        user.password = p.get("newPassword");
        return reply(user);
    }

    private JsonObject uploadRole(String appid, Map<String, String> p) {
        Account user = users.get(p.get("userId"));
        if (user == null || !user.appid.equals(appid)) {
            return error(11, "unknown user: " + p.get("userId"));
        }
        Map<String, String> role = new HashMap<>();
        for (String key : new String[] {"roleId", "roleName", "zoneId", "zoneName", "level", "vipLevel"}) {
            role.put(key, p.get(key));
        }
        roles.put(user.userId, role);
        return error(0, "");
    }

    private JsonObject registerOrder(JsonObject app, Map<String, String> p) {
        String appid = app.get("appid").getAsString();
        Account user = byToken(appid, p.get("userId"), p.get("access_token"));
        if (user == null) {
            return expired();
        }
        JsonObject product = null;
        for (JsonElement item : app.getAsJsonArray("products")) {
            if (item.getAsJsonObject().get("goodsId").getAsString().equals(p.get("goodsId"))) {
                product = item.getAsJsonObject();
            }
        }
        if (product == null) {
            return error(12, "unknown goods id: " + p.get("goodsId"));
        }
        Order order = new Order();
        order.orderId = "ORD" + nextOrderId++;
        order.appid = appid;
        order.userId = user.userId;
        order.goodsId = p.get("goodsId");
        order.status = "registered";
        orders.put(order.orderId, order);
        JsonObject reply = error(0, "");
        reply.addProperty("orderId", order.orderId);
        reply.add("price", product.get("price"));
        reply.add("unit", product.get("unit"));
        reply.addProperty("czmethod", product.has("channel") ? product.get("channel").getAsString() : p.get("czmethod"));
        return reply;
    }

    private JsonObject confirmOrder(String appid, Map<String, String> p) {
        Account user = byToken(appid, p.get("userId"), p.get("access_token"));
        if (user == null) {
            return expired();
        }
        if (isEmpty(p.get("orderId"))) {
            return error(13, "orderId is missing");
        }
        Order order = orders.get(p.get("orderId"));
        if (order == null || !order.appid.equals(appid)) {
            return error(13, "unknown order: " + p.get("orderId"));
        }
        if (!order.userId.equals(user.userId)) {
            return error(13, "order " + order.orderId + " belongs to another user");
        }
        if (!order.goodsId.equals(p.get("goodsId"))) {
            return error(13, "order " + order.orderId + " is for goods " + order.goodsId + ", not " + p.get("goodsId"));
        }
        if ("paid".equals(order.status)) {
            return error(13, "order " + order.orderId + " is already paid");
        }
        order.status = "paid";
        JsonObject reply = error(0, "");
        reply.addProperty("orderId", order.orderId);
        return reply;
    }

    private Account byEmail(String appid, String email) {
        for (Account user : users.values()) {
            if (user.appid.equals(appid) && user.email.equals(email)) {
                return user;
            }
        }
        return null;
    }

    /** The user of that app whose id and token both match, or null. */
    private Account byToken(String appid, String userId, String token) {
        Account user = users.get(userId);
        if (user == null || !user.appid.equals(appid) || !user.token.equals(token)) {
            return null;
        }
        return user;
    }

    private static JsonObject reply(Account user) {
        JsonObject reply = error(0, "");
        reply.addProperty("userId", user.userId);
        reply.addProperty("token", user.token);
        reply.addProperty("email", user.email);
        reply.addProperty("showName", user.showName);
        reply.addProperty("bindStatus", user.bindStatus);
        reply.addProperty("resetPwdToken", user.resetPwdToken);
        return reply;
    }

    private static JsonObject expired() {
        return error(4, "login expired, please sign in again");
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        reply.addProperty("errorMessage", message);
        return reply;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
