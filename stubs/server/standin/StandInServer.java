/*
 * Stand-in for the app's backend, which cannot be had: the delivery service's action API
 * (POST <server>/v1, form field "action"), its statistics endpoint (event.add, same URL), the
 * city-by-IP page (GET <server>/geo/1.1), the captcha and online-payment pages, the image host
 * (GET <server>/images/...), and the push library's notify server (<server>/push/api/instance/...).
 * It is not part of the app: only the tests and its own start command compile it. It starts from
 * the seed data in /standin/seed.json (cities, restaurants, menus, promos, ...) and keeps all other
 * state in memory (devices, customers, carts, orders, reviews, chat, push instances).
 * The app reads its server from the Java system property zakazaka.server = getBaseUrl().
 */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import standin.Model.Address;
import standin.Model.ChatMsg;
import standin.Model.Customer;
import standin.Model.Device;
import standin.Model.Order;
import standin.Model.Sms;

public final class StandInServer {
    static final ObjectMapper JSON = new ObjectMapper();

    private final Http http;
    private final Store store = new Store();
    private final Actions actions = new Actions(store);
    private final List<String> failNext = new ArrayList<>();
    private final String baseUrl;

    /** One HTTP answer. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, Object value) {
            try {
                return new Reply(code, "application/json; charset=UTF-8", JSON.writeValueAsBytes(value));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        static Reply text(int code, String type, String text) {
            return new Reply(code, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StandInServer(int port) throws IOException {
        http = new Http(port, this::handle);
        baseUrl = "http://127.0.0.1:" + http.port();
    }

    /** Starts a server on the port (0 = any free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** e.g. "http://127.0.0.1:8080"; the value for the system property zakazaka.server. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server running at " + server.getBaseUrl());
        System.out.println("Point the app at it with the system property -Dzakazaka.server=" + server.getBaseUrl());
        System.out.println("(from an Android emulator use http://10.0.2.2:" + server.http.port() + ")");
        System.out.println("SMS codes and orders are printed below.");
        // The server's threads are daemons (so tests can end without stop()); keep this one alive.
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    // ---- state for tests (what they cannot read through the app) ----

    /** The last code "sent by SMS" to the phone (any format; normalized to 7XXXXXXXXXX), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            Sms m = store.sms.get(Store.phone(phone));
            return m == null ? null : m.code;
        }
    }

    /** The text of the captcha last shown for the phone ("" before one was shown), or null when none is demanded. */
    public String captchaText(String phone) {
        synchronized (store) {
            Sms m = store.sms.get(Store.phone(phone));
            return m == null || !m.captcha ? null : m.captchaText;
        }
    }

    /** Whether order.status polls move each polled order one step forward (on by default). */
    public void setAdvanceOnPoll(boolean advance) {
        synchronized (store) {
            store.advanceOnPoll = advance;
        }
    }

    /** Items per page of the paged lists (org.list, org.comment.list, customer.comments, ...) when the app asks for no limit; 20 at start. */
    public void setPageSize(int size) {
        synchronized (store) {
            store.pageSize = size;
        }
    }

    /** Moves an order one step: 0 waiting → 1 accepted → 2 courier on the way → 3 delivered (points credited). */
    public void advanceOrder(long orderId) {
        synchronized (store) {
            Order o = store.orders.get(orderId);
            if (o != null) store.advance(o);
        }
    }

    public void cancelOrder(long orderId) {
        synchronized (store) {
            Order o = store.orders.get(orderId);
            if (o != null && o.stage < 3) o.cancelled = true;
        }
    }

    /** The newest order's id, 0 if none. */
    public long lastOrderId() {
        synchronized (store) {
            long id = 0;
            for (long k : store.orders.keySet()) id = Math.max(id, k);
            return id;
        }
    }

    /** An order as the server keeps it: id, org_id, stage, cancelled, paid, payment_type, order_price, ... */
    public Map<String, Object> order(long orderId) {
        synchronized (store) {
            Order o = store.orders.get(orderId);
            if (o == null) return null;
            return Actions.o("id", o.id, "org_id", o.orgId, "customer_phone", o.phone, "device_id", o.deviceId,
                    "stage", o.stage, "cancelled", o.cancelled, "paid", o.paid, "payment_type", o.paymentType,
                    "order_price", o.orderPrice, "delivery_price", o.deliveryPrice, "discount", o.discount,
                    "bonus", o.bonus, "score_cost", o.scoreCost, "name", o.name, "street", o.street, "house", o.house,
                    "flat", o.flat, "comment", o.comment, "coord", o.coord, "delivery_date", o.deliveryDate,
                    "delivered_answer", o.deliveredAnswer, "reviewed", o.reviewed, "liked", new ArrayList<>(o.liked));
        }
    }

    /** Points of the customer with this phone (0 if there is none). */
    public int bonus(String phone) {
        synchronized (store) {
            Customer c = store.customersByPhone.get(Store.phone(phone));
            return c == null ? 0 : c.bonus;
        }
    }

    /** The id of the customer with this phone (0 if there is none). */
    public long customerId(String phone) {
        synchronized (store) {
            Customer c = store.customersByPhone.get(Store.phone(phone));
            return c == null ? 0 : c.id;
        }
    }

    /** Adds points to the customer with this phone (created if new). */
    public void addBonus(String phone, int points) {
        synchronized (store) {
            store.customerFor(Store.phone(phone)).bonus += points;
        }
    }

    /**
     * Saves a delivery address for the customer with this phone (created if new), as a placed order
     * does; returns its id.
     */
    public long addAddress(String phone, String city, String street, String house, String flat, String coord) {
        synchronized (store) {
            Address a = new Address();
            a.id = store.id();
            a.city = city;
            a.street = street;
            a.house = house;
            a.flat = flat;
            a.coord = coord;
            store.customerFor(Store.phone(phone)).addresses.add(a);
            return a.id;
        }
    }

    /** The saved addresses of the customer with this phone: id, city, street, house, flat, coord. */
    public List<Map<String, Object>> addresses(String phone) {
        synchronized (store) {
            Customer c = store.customersByPhone.get(Store.phone(phone));
            List<Map<String, Object>> out = new ArrayList<>();
            if (c != null) {
                for (Address a : c.addresses) {
                    out.add(Actions.o("id", a.id, "city", a.city, "street", a.street, "house", a.house, "flat", a.flat, "coord", a.coord));
                }
            }
            return out;
        }
    }

    /** The support chat of the customer with this phone, oldest first: id, operator, data, message, image, sticker_id, rating. */
    public List<Map<String, Object>> chat(String phone) {
        synchronized (store) {
            Customer c = store.customersByPhone.get(Store.phone(phone));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Model.ChatMsg m : store.chat) {
                if (c != null && m.owner.equals("c" + c.id)) {
                    out.add(Actions.o("id", m.id, "operator", m.operator, "data", m.data, "message", m.message,
                            "image", m.image, "sticker_id", m.stickerId, "rating", m.rating));
                }
            }
            return out;
        }
    }

    /** Ids of the recently used restaurants the customer with this phone has swiped away (profile.last.remove). */
    public List<Long> hiddenOrgs(String phone) {
        synchronized (store) {
            Customer c = store.customersByPhone.get(Store.phone(phone));
            return c == null ? Collections.emptyList() : new ArrayList<>(c.hiddenOrgs);
        }
    }

    /** The next request for the action (e.g. "cart.detail") gets the server's internal error, once. */
    public void failNext(String action) {
        synchronized (store) {
            failNext.add(action);
        }
    }

    /** Closes a restaurant for the given minutes from now (0 opens it again, within its schedule). */
    public void pauseOrg(long orgId, int minutes) {
        synchronized (store) {
            store.orgs.get(orgId).pausedUntil = minutes > 0 ? Store.now() + minutes * Store.MINUTE : 0;
        }
    }

    /** A device: id, guid, push_token, customer_phone ("" for a guest), events (event.add names). */
    public Map<String, Object> device(String deviceId) {
        synchronized (store) {
            Device d = store.devices.get(deviceId);
            if (d == null) return null;
            Customer c = d.customerId == null ? null : store.customers.get(d.customerId);
            return Actions.o("id", d.id, "guid", d.guid == null ? "" : d.guid, "push_token", d.pushToken,
                    "customer_phone", c == null ? "" : c.phone, "events", new ArrayList<>(d.events));
        }
    }

    /**
     * The device's cart: org_id (0 when empty), items {item id: amount}, constructors [{item_id,
     * addons, amount}], sets (promo ids), score_item (item id, 0 for none).
     */
    public Map<String, Object> cart(String deviceId) {
        synchronized (store) {
            Device d = store.devices.get(deviceId);
            if (d == null) return null;
            List<Object> constructors = new ArrayList<>();
            for (Model.CLine l : d.cart.constructors) {
                constructors.add(Actions.o("item_id", l.itemId, "addons", new ArrayList<>(l.addonIds), "amount", l.amount));
            }
            return Actions.o("org_id", d.cart.orgId, "items", new LinkedHashMap<>(d.cart.items), "constructors", constructors,
                    "sets", new ArrayList<>(d.cart.sets), "score_item", d.cart.scoreItem == null ? 0L : d.cart.scoreItem);
        }
    }

    /** Every event.add: device_id, name, time. */
    public List<Map<String, Object>> statEvents() {
        synchronized (store) {
            return new ArrayList<>(store.statEvents);
        }
    }

    /** A push instance as last sent by PUT instance/{id} (push_token, last_user_id, ...), or null. */
    public Map<String, Object> instance(String id) {
        synchronized (store) {
            Map<String, Object> m = store.pushInstances.get(id);
            return m == null ? null : new LinkedHashMap<>(m);
        }
    }

    /** The bodies of POST instance/{id}/events, in order. */
    public List<Object> pushEvents(String instanceId) {
        synchronized (store) {
            return new ArrayList<>(store.pushEvents.getOrDefault(instanceId, Collections.emptyList()));
        }
    }

    /** The bodies of POST instance/{id}/pushstatus, in order. */
    public List<Object> pushStatuses(String instanceId) {
        synchronized (store) {
            return new ArrayList<>(store.pushStatuses.getOrDefault(instanceId, Collections.emptyList()));
        }
    }

    /** An operator's message in the support chat of this device (its customer's chat once it logged in), unread until the app loads the chat. */
    public void operatorMessage(String deviceId, String text) {
        synchronized (store) {
            Device d = store.devices.get(deviceId);
            ChatMsg m = new ChatMsg();
            m.id = store.id();
            m.owner = d.customerId != null ? "c" + d.customerId : "d" + d.id;
            m.operator = true;
            m.message = store.rules.operatorName + ": " + text;
            m.date = Store.now();
            store.chat.add(m);
        }
    }

    /** Paths (with query) of the callback URLs called so far. */
    public List<String> callbacks() {
        synchronized (store) {
            return new ArrayList<>(store.callbacks);
        }
    }

    // ---- HTTP ----

    private Reply handle(Http.Request q) {
        try {
            String host = q.headers.get("host");
            String base = host == null || host.isEmpty() ? baseUrl : "http://" + host;
            synchronized (store) {
                return route(q.method, q.path.replaceAll("/{2,}", "/"), q.query, q.headers.get("content-encoding"), q.body, base);
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            e.printStackTrace(System.out);
            return Actions.fail(500, "Внутренняя ошибка сервера");
        }
    }

    private Reply route(String method, String path, String query, String encoding, byte[] body, String base) {
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        boolean get = method.equals("GET");
        if (path.equals("/v1") && method.equals("POST")) {
            Actions.Ctx c = new Actions.Ctx(form(new String(body, StandardCharsets.UTF_8)), base);
            if (failNext.remove(c.str("action", ""))) return Actions.fail(500, "Внутренняя ошибка сервера");
            return actions.handle(c);
        }
        if (path.equals("/geo/1.1") && get) return Reply.text(200, "text/plain", Geo.ipText(store));
        if (path.equals("/captcha/image") && get) return captchaImage(form(query));
        if (path.equals("/captcha/unblock") && method.equals("POST")) return captchaUnblock(form(new String(body, StandardCharsets.UTF_8)));
        if (path.equals("/pay/form") && get) return payForm(form(query), base);
        if (path.equals("/pay/submit") && get) return paySubmit(form(query), base);
        if (path.equals("/pay/complete") && get) return payComplete(form(query));
        if (path.startsWith("/push/api/instance/")) return push(method, path.substring("/push/api/instance/".length()), encoding, body);
        if (path.startsWith("/images/") && get) {
            byte[] upload = store.uploads.get(path);
            if (upload == null) return new Reply(200, "image/png", Png.solid(path));
            return new Reply(200, upload.length > 1 && (upload[0] & 0xFF) == 0x89 && upload[1] == 'P' ? "image/png" : "image/jpeg", upload);
        }
        if (path.startsWith("/callback") && get) {
            store.callbacks.add(query == null ? path : path + "?" + query);
            return Reply.json(200, Actions.o("status", "OK"));
        }
        return Actions.fail(404, "Не найдено");
    }

    /** Form fields (a field may repeat, e.g. id[]). */
    static Map<String, List<String>> form(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String first(Map<String, List<String>> f, String k) {
        List<String> v = f.get(k);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    // ---- captcha ----

    /** Each load draws new digits, as the app reloads the picture for a fresh captcha. */
    private Reply captchaImage(Map<String, List<String>> q) {
        Sms m = store.sms.get(Store.phone(first(q, "phone")));
        if (m == null || !m.captcha) return Actions.fail(404, "Капча не требуется");
        m.captchaText = store.digits(4);
        log("captcha for " + Store.phone(first(q, "phone")) + ": " + m.captchaText);
        return new Reply(200, "image/png", Png.captcha(m.captchaText));
    }

    private Reply captchaUnblock(Map<String, List<String>> f) {
        Sms m = store.sms.get(Store.phone(first(f, "identifier")));
        if (m == null || !m.captcha) return Reply.json(200, Actions.o("status", 0));
        if (m.captchaText.isEmpty() || !m.captchaText.equals(first(f, "secure_code").trim())) {
            return Actions.fail(400, "Неверный код с картинки");
        }
        m.captcha = false;
        m.wrong = 0;
        m.captchaText = "";
        return Reply.json(200, Actions.o("status", 0));
    }

    // ---- online payment pages (opened by the app's web view) ----

    /**
     * The bank's form: paying (the link, or the page itself after a second) goes to /pay/submit,
     * which takes the money and sends the browser on to the shop's completion link. The app
     * watches for that link and closes its web view without loading it.
     */
    private Reply payForm(Map<String, List<String>> q, String base) {
        Order o = orderFrom(q);
        if (o == null) return Reply.text(404, "text/html", "<html><body>Заказ не найден</body></html>");
        String done = base + "/pay/submit?order=" + o.id;
        return Reply.text(200, "text/html", "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"1;url="
                + done + "\"></head><body><h3>Оплата заказа №" + o.id + "</h3><p>К оплате: "
                + (o.orderPrice + o.deliveryPrice) + " ₽</p><a href=\"" + done + "\">Оплатить</a></body></html>");
    }

    private Reply paySubmit(Map<String, List<String>> q, String base) {
        Order o = orderFrom(q);
        if (o == null) return Reply.text(404, "text/html", "<html><body>Заказ не найден</body></html>");
        o.paid = true;
        Reply r = Reply.text(302, "text/html", "<html><body>Оплата прошла успешно</body></html>");
        r.headers.put("Location", base + "/pay/complete?order=" + o.id + "&Success=True");
        return r;
    }

    private Reply payComplete(Map<String, List<String>> q) {
        Order o = orderFrom(q);
        boolean success = "true".equalsIgnoreCase(first(q, "Success"));
        if (o != null && success) o.paid = true;
        return Reply.text(200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body>"
                + (o != null && success ? "Оплата прошла успешно" : "Оплата не прошла") + "</body></html>");
    }

    private Order orderFrom(Map<String, List<String>> q) {
        try {
            return store.orders.get(Long.parseLong(first(q, "order")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- push library's notify server ----

    private Reply push(String method, String rest, String encoding, byte[] body) {
        String[] p = rest.split("/");
        String id = p[0];
        long now = Store.now();
        Object json;
        try {
            boolean gzip = "gzip".equalsIgnoreCase(encoding) || body.length > 1 && (body[0] & 0xFF) == 0x1F && (body[1] & 0xFF) == 0x8B;
            byte[] plain = gzip ? new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes() : body;
            json = plain.length == 0 ? new LinkedHashMap<>() : JSON.readValue(plain, Object.class);
        } catch (IOException e) {
            return Reply.json(400, Actions.o("status", "ERROR", "detail_status", "REQUEST_ERROR", "description", "bad body: " + e.getMessage(), "server_time", now));
        }
        if (p.length == 1 && method.equals("PUT")) {
            Map<String, Object> inst = store.pushInstances.computeIfAbsent(id, k -> new LinkedHashMap<>());
            if (json instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) inst.put(String.valueOf(e.getKey()), e.getValue());
            }
            inst.put("id", id);
            inst.put("updated", now);
            log("push instance " + id + " token=" + inst.get("push_token") + " user=" + inst.get("last_user_id"));
            Map<String, Object> config = Actions.o("update_timeout", 86_400_000L, "gcm_delay_after_signout", 30_000,
                    "refresh_push_token_timeout", 43_200_000, "upload_events_timeout", 600_000L, "max_events_per_upload", 500,
                    "events_split_interval", 86_400_000L, "upload_events", 1, "save_permanent_events", 1, "use_aggregation", 1,
                    "use_keep_activity", 1, "use_keep_toast", 1, "use_restore_content", 1);
            return Reply.json(200, Actions.o("status", "OK", "server_time", now, "config", config));
        }
        if (p.length == 2 && p[1].equals("events") && method.equals("POST")) {
            store.pushEvents.computeIfAbsent(id, k -> new ArrayList<>()).add(json);
            return Reply.json(200, Actions.o("status", "OK", "server_time", now));
        }
        if (p.length == 2 && p[1].equals("pushstatus") && method.equals("POST")) {
            store.pushStatuses.computeIfAbsent(id, k -> new ArrayList<>()).add(json);
            return Reply.json(200, Actions.o("status", "OK", "server_time", now));
        }
        return Reply.json(404, Actions.o("status", "ERROR", "detail_status", "REQUEST_ERROR", "description", "unknown method", "server_time", now));
    }
}
