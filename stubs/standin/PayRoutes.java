// Stand-in for the pay server's routes (see StandInServer): pay config, order creation (IPU and web), the pay
// page, transaction status, card list, bank list and reports. Answers come from the request and from the
// data files pay-*.json, which tests may rewrite; "http_status" in a file makes its route answer that HTTP code.
// A payment stays pending (tran_status 1) unless a test's own call marks its order with mark(...).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayRoutes {
    /** Every report event received (the JSON bodies), in order. */
    public static final List<JsonObject> REPORTS = new CopyOnWriteArrayList<>();
    /** The m_order_id of every pay config request, in order. */
    public static final List<String> CONFIGS = new CopyOnWriteArrayList<>();
    /** The orders created, by server order id: their request parameters. */
    public static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();

    private static final Map<String, JsonObject> MARKS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private PayRoutes() {
    }

    static void register(HttpServer server) {
        route(server, "/pay/config", PayRoutes::config);
        route(server, "/order/create", PayRoutes::create);
        route(server, "/pay/page", PayRoutes::page);
        route(server, "/order/status", PayRoutes::status);
        route(server, "/card/list", PayRoutes::cards);
        route(server, "/nb/list", PayRoutes::banks);
        route(server, "/i/", ex -> StandInServer.send(ex, 200, "image/png", PNG));
        route(server, "/report", ex -> {
            REPORTS.add(JsonParser.parseString(StandInServer.body(ex)).getAsJsonObject());
            StandInServer.sendJson(ex, "{\"status\":1}");
        });
    }

    /** Marks an order (the server's order id or the merchant's m_order_id): 2 paid, 3 failed, 1 pending. */
    public static void mark(String orderId, int tranStatus, String resMsg) {
        JsonObject o = new JsonObject();
        o.addProperty("tran_status", tranStatus);
        o.addProperty("res_msg", resMsg != null ? resMsg : tranStatus == 2 ? "paid" : tranStatus == 3 ? "failed" : "pending");
        MARKS.put(orderId, o);
    }

    /** The report events received under this name. */
    public static List<JsonObject> reports(String event) {
        return reports(event, null);
    }

    /** The report events received under this name for this uid (any uid for null). */
    public static List<JsonObject> reports(String event, String uid) {
        List<JsonObject> out = new CopyOnWriteArrayList<>();
        for (JsonObject r : REPORTS) {
            JsonElement u = r.get("uid");
            if (event.equals(r.get("event").getAsString())
                    && (uid == null || u != null && !u.isJsonNull() && uid.equals(u.getAsString()))) {
                out.add(r);
            }
        }
        return out;
    }

    private interface Route {
        void handle(HttpExchange ex) throws IOException;
    }

    private static void route(HttpServer server, String path, Route r) {
        HttpHandler h = ex -> {
            try {
                r.handle(ex);
            } catch (RuntimeException e) {
                StandInServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        };
        server.createContext(path, h);
    }

    /** Sends the answer, or only the file's http_status when it is not 200. */
    private static void answer(HttpExchange ex, JsonObject file, JsonObject json) throws IOException {
        JsonElement code = file.remove("http_status");
        if (code != null && code.getAsInt() != 200) {
            StandInServer.send(ex, code.getAsInt(), "application/json", new byte[0]);
        } else {
            StandInServer.sendJson(ex, json.toString().replace("{base}", StandInServer.baseUrl()));
        }
    }

    private static JsonObject file(String name) throws IOException {
        return JsonParser.parseString(StandInServer.read(name)).getAsJsonObject();
    }

    /** The first missing one of the keys, or null. */
    private static String missing(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (p.get(k) == null || p.get(k).isEmpty()) {
                return k;
            }
        }
        return null;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", msg);
        return o;
    }

    private static void config(HttpExchange ex) throws IOException {
        Map<String, String> p = form(StandInServer.body(ex));
        JsonObject f = file("pay-config.json");
        CONFIGS.add(p.get("m_order_id"));
        String m = missing(p, "mid", "m_order_id", "uid", "amount");
        answer(ex, f, m != null ? fail(m + " is missing") : f);
    }

    private static void create(HttpExchange ex) throws IOException {
        Map<String, String> p = form(StandInServer.body(ex));
        JsonObject f = file("pay-order.json");
        String m = missing(p, "mid", "m_order_id", "uid", "amount", "pay_type");
        if (m != null || f.get("status").getAsInt() != 1) {
            answer(ex, f, m != null ? fail(m + " is missing") : f);
            return;
        }
        String id = "S" + SEQ.incrementAndGet();
        ORDERS.put(id, p);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", "");
        o.addProperty("order_id", id);
        o.addProperty("m_order_id", f.has("m_order_id") ? f.get("m_order_id").getAsString() : p.get("m_order_id"));
        o.addProperty("mid", p.get("mid"));
        o.addProperty("uid", p.get("uid"));
        o.addProperty("pay_amount", f.has("amount") ? f.get("amount").getAsString() : p.get("amount"));
        if ("IPU".equals(p.get("pay_type"))) {
            o.addProperty("deeplink", fill(f.get("deeplink").getAsString(), id, p));
        } else {
            o.addProperty("p_order_id", "P" + id);
            o.addProperty("sdk_type", p.get("pay_type"));
        }
        o.addProperty("jump_url", fill(f.get("jump_url").getAsString(), id, p));
        answer(ex, f, o);
    }

    private static String fill(String template, String id, Map<String, String> p) {
        return template.replace("{order_id}", id).replace("{amount}", p.get("amount"))
                .replace("{unit}", p.getOrDefault("unit", ""));
    }

    private static void page(HttpExchange ex) throws IOException {
        String id = form(ex.getRequestURI().getRawQuery()).get("order_id");
        Map<String, String> p = id == null ? null : ORDERS.get(id);
        String html = p == null ? "<html><body><p>No such order.</p></body></html>"
                : "<html><body><h3>Pay " + p.get("amount") + " " + p.getOrDefault("unit", "") + "</h3><p>Order " + id
                + " (" + p.get("m_order_id") + "), status: " + statusOf(id).get("res_msg").getAsString()
                + "</p></body></html>";
        StandInServer.send(ex, p == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject statusOf(String id) {
        Map<String, String> p = ORDERS.get(id);
        JsonObject mark = MARKS.get(id);
        if (mark == null && p != null) {
            mark = MARKS.get(p.get("m_order_id"));
        }
        if (mark != null) {
            return mark;
        }
        JsonObject o = new JsonObject();
        o.addProperty("tran_status", p == null ? 0 : 1);
        o.addProperty("res_msg", p == null ? "unknown order" : "pending");
        return o;
    }

    private static void status(HttpExchange ex) throws IOException {
        Map<String, String> p = form(StandInServer.body(ex));
        answer(ex, file("pay-status.json"), statusOf(p.getOrDefault("order_id", "")));
    }

    private static void cards(HttpExchange ex) throws IOException {
        Map<String, String> p = form(StandInServer.body(ex));
        JsonObject f = file("pay-cards.json");
        String m = missing(p, "phone", "mid");
        if (m != null) {
            answer(ex, f, fail(m + " is missing"));
            return;
        }
        JsonObject byPhone = f.getAsJsonObject("cards");
        JsonElement list = byPhone.has(p.get("phone")) ? byPhone.get(p.get("phone")) : byPhone.get("*");
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", "");
        o.add("card_list", list != null ? list : new JsonArray());
        answer(ex, f, o);
    }

    private static void banks(HttpExchange ex) throws IOException {
        Map<String, String> p = form(StandInServer.body(ex));
        JsonObject f = file("pay-banks.json");
        String m = missing(p, "mid");
        JsonObject o = m != null ? fail(m + " is missing") : f.deepCopy();
        o.remove("http_status");
        o.addProperty("status", m != null ? 0 : 1);
        answer(ex, f, o);
    }

    static Map<String, String> form(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return out;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }
}
