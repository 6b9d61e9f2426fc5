/*
 * Part of the stand-in server (see StandInServer): the action API at <server>/v1. Every request is
 * a form whose "action" field picks the handler below; answers are the JSON envelope
 * {"status":0|1,"description":...,"result":...} built from the Store (never JSON null; dates as
 * yyyy-MM-dd'T'HH:mm:ss+0300; 0/1 for the fields the client reads with its own boolean parser).
 */
package standin;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.Model.*;
import standin.StandInServer.Reply;

final class Actions {
    static final String NEED_LOGIN = "Необходима авторизация";
    /**
     * The client parses dates with SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ"); the JVM's parser
     * (the one under Robolectric) takes the offset only as +hhmm, so dates are sent as +0300.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx").withZone(Store.ZONE);
    private static final List<String> NETWORKS = Arrays.asList("fb", "fb_group", "tw", "vk", "vk_group", "in", "in_group");
    /** Actions that act on the logged-in customer; without one they answer 401 NEED_LOGIN. */
    private static final Set<String> NEED_CUSTOMER = new HashSet<>(Arrays.asList(
            "profile.detail", "profile.update", "profile.badges.view", "profile.address.remove",
            "profile.card.append", "profile.card.remove", "profile.bonus.share", "profile.bonus.appstore.mark",
            "profile.orders", "profile.comments.can", "profile.comments", "profile.item.like", "profile.item.unlike",
            "org.comment.add", "org.comment.edit", "org.comment.remove",
            "cart.order", "cart.order.add", "order.payment", "order.delivered"));

    private final Store s;

    Actions(Store store) {
        this.s = store;
    }

    /** One request: its form, the device and customer it comes from, its point and the base URL. */
    static final class Ctx {
        final Map<String, List<String>> form;
        final String base;
        Device device;
        Customer customer;
        double[] coord;
        private List<Long> recently;
        /** The server's page size, for requests without a limit. */
        int pageSize = 20;

        Ctx(Map<String, List<String>> form, String base) {
            this.form = form;
            this.base = base;
        }

        String str(String k) {
            List<String> v = form.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String str(String k, String def) {
            String v = str(k);
            return v == null ? def : v;
        }

        long num(String k, long def) {
            try {
                return Long.parseLong(str(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        boolean flag(String k) {
            String v = str(k);
            return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
        }

        List<String> all(String k) {
            List<String> v = form.get(k);
            return v == null ? Collections.emptyList() : v;
        }

        int offset() {
            return (int) Math.max(0, num("offset", num("page", 0)));
        }

        int limit() {
            long l = num("limit", 0);
            return l <= 0 ? pageSize : (int) l;
        }
    }

    // ---- envelope ----

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Reply ok() {
        return Reply.json(200, o("status", 0));
    }

    static Reply ok(Object result) {
        return Reply.json(200, o("status", 0, "result", result));
    }

    static Reply fail(int http, String description) {
        return Reply.json(http, o("status", 1, "description", description));
    }

    static Reply fail(int http, String description, Object result) {
        return Reply.json(http, o("status", 1, "description", description, "result", result));
    }

    static Reply paged(List<?> all, Ctx c) {
        int from = Math.min(c.offset(), all.size());
        int to = Math.min(all.size(), from + c.limit());
        return ok(o("total", all.size(), "offset", c.offset(), "list", new ArrayList<>(all.subList(from, to))));
    }

    static String date(long ms) {
        return DATE.format(Instant.ofEpochMilli(ms));
    }

    // ---- dispatch ----

    Reply handle(Ctx c) {
        String action = c.str("action", "");
        c.device = s.device(c.str("device_id"));
        c.customer = c.device.customerId == null ? null : s.customers.get(c.device.customerId);
        c.coord = Store.coord(c.str("coord"));
        c.pageSize = s.pageSize;
        if (NEED_CUSTOMER.contains(action) && c.customer == null) return fail(401, NEED_LOGIN);
        switch (action) {
            case "device.install": return deviceInstall(c);
            case "device.update": return deviceUpdate(c);
            case "event.add": return eventAdd(c);
            case "profile.sms": return profileSms(c);
            case "profile.login": return profileLogin(c);
            case "profile.detail": return ok(profile(c.customer));
            case "profile.update": return profileUpdate(c);
            case "profile.counters": return ok(o("chat", unread(owner(c))));
            case "profile.badges.view": return badgesView(c);
            case "profile.address.remove": return addressRemove(c);
            case "profile.card.append": return cardAppend(c);
            case "profile.card.remove": return cardRemove(c);
            case "profile.bonus.share": return bonusShare(c);
            case "profile.bonus.appstore.mark": return bonusAppMark(c);
            case "profile.last.remove": return lastRemove(c, true);
            case "profile.last.unremove": return lastRemove(c, false);
            case "city.list": return cityList();
            case "city.detect": return cityDetect(c);
            case "city.street.search": return streetSearch(c);
            case "geocode": return geocode(c);
            case "cuisine.list": return cuisineList();
            case "org.list": return orgList(c);
            case "org.detail": return orgDetail(c);
            case "org.menu.item.list": return menuItemList(c);
            case "menu.list": return menuList(c);
            case "org.menu.itemscore.list": return orgScoreItems(c);
            case "menu.item.ingredients": return ingredients(c);
            case "promo.list": return promoList(c, 0);
            case "org.promo.list": return promoList(c, c.num("org_id", 0));
            case "voice.search": return voiceSearch(c);
            case "cart.detail": return ok(cart(c));
            case "cart.item.add": return cartItemAdd(c);
            case "cart.item.remove": return cartItemRemove(c);
            case "cart.item.setamount": return cartItemSetAmount(c);
            case "cart.clear": c.device.cart.clear(); return ok(cart(c));
            case "cart.itemscore.add": return cartScoreAdd(c);
            case "cart.itemscore.remove": return cartScoreRemove(c);
            case "cart.promo.add": return cartPromoAdd(c);
            case "cart.promo.item.remove": return cartPromoRemove(c);
            case "cart.constructor.add": return constructorAdd(c);
            case "cart.constructor.setamount": return constructorSetAmount(c, c.num("amount", 0));
            case "cart.constructor.remove": return constructorSetAmount(c, 0);
            case "cart.order.add": return reorder(c);
            case "cart.order": return cartOrder(c);
            case "order.status": return orderStatus(c);
            case "order.payment": return orderPayment(c);
            case "order.delivered": return orderDelivered(c);
            case "profile.orders": return profileOrders(c);
            case "profile.comments.can": return commentsCan(c);
            case "profile.comments": return profileComments(c);
            case "org.comment.add": return commentAdd(c);
            case "org.comment.edit": return commentEdit(c);
            case "org.comment.remove": return commentRemove(c);
            case "org.comment.list": return orgComments(c);
            case "customer.detail": return customerDetail(c);
            case "customer.comments": return customerComments(c);
            case "profile.item.like": return like(c, true);
            case "profile.item.unlike": return like(c, false);
            case "chat.history": return chatHistory(c);
            case "chat.add": return chatAdd(c);
            case "chat.sticker.list": return stickerList();
            case "operator.rating": return operatorRating(c);
            default:
                StandInServer.log("unknown action '" + action + "' " + c.form.keySet());
                return fail(400, "unknown action");
        }
    }

    // ---- JSON views ----

    private List<Long> recently(Ctx c) {
        if (c.recently == null) {
            Set<Long> ids = new LinkedHashSet<>();
            if (c.customer != null) for (Order o : s.ordersOf(c.customer.id)) ids.add(o.orgId);
            ids.removeAll(c.customer != null ? c.customer.hiddenOrgs : c.device.hiddenOrgs);
            c.recently = new ArrayList<>(ids);
        }
        return c.recently;
    }

    Map<String, Object> org(Org g, Ctx c) {
        long now = Store.now();
        List<Object> cuisines = new ArrayList<>();
        for (long id : g.cuisines) {
            Cuisine k = s.cuisines.get(id);
            cuisines.add(o("id", k.id, "name", k.name, "is_main", k.isMain));
        }
        List<Object> windows = new ArrayList<>();
        for (long[] w : Store.preorderWindows(g, now)) windows.add(o("begin_datetime", date(w[0]), "end_datetime", date(w[1])));
        return o("id", g.id, "code", g.code, "name", g.name, "image", g.image, "label", g.label,
                "delivery_time", g.deliveryTime, "delivery_price", Store.deliveryPrice(g, c.coord),
                "order_summ_min", g.orderSummMin, "rating", s.rating(g.id), "rating_count", s.ratingCount(g.id),
                "distance", Store.distance(g, c.coord), "has_promo", !s.orgPromos(g.id).isEmpty(),
                "has_bonus", !s.scoreItems(g.id).isEmpty(), "is_work", Store.isWork(g, now), "order_now", g.orderNow,
                "recently", recently(c).contains(g.id), "pay_cash", g.payCash, "pay_card", g.payCard,
                "pay_online", g.payOnline, "delivery_start", date(Store.deliveryStart(g, now)),
                "cuisines", cuisines, "preorderSchedule", windows);
    }

    Map<String, Object> item(Item i) {
        Org g = s.orgs.get(i.orgId);
        return o("id", i.id, "name", i.name, "image", i.image, "description", i.description, "cost", i.cost,
                "bonus_cost", i.bonusCost, "type", i.type, "org_id", i.orgId, "org_name", g.name,
                "org_image", g.image, "like_count", i.likeCount, "delivery_min_summ", g.orderSummMin);
    }

    private List<Object> items(List<Long> ids) {
        List<Object> out = new ArrayList<>();
        for (long id : ids) out.add(item(s.items.get(id)));
        return out;
    }

    private static Map<String, Object> addon(Addon a) {
        return o("id", a.id, "name", a.name, "cost", a.cost);
    }

    private Map<String, Object> set(Promo p) {
        return o("id", p.id, "title", p.description, "cost", p.orderPrice, "image", p.image, "items", items(p.items));
    }

    private List<Object> constructors(Cart cart) {
        List<Object> out = new ArrayList<>();
        for (CLine l : cart.constructors) {
            Item it = s.items.get(l.itemId);
            List<Object> addons = new ArrayList<>();
            for (long a : l.addonIds) addons.add(addon(Store.addon(it, a)));
            out.add(o("id", l.key, "amount", l.amount, "item", item(it), "ingredients", addons));
        }
        return out;
    }

    /** Order lines: dishes, then constructor dishes titled with their addons. */
    private List<Object> lines(Cart cart, Set<Long> liked, boolean withConstructors) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : cart.items.entrySet()) {
            Item it = s.items.get(e.getKey());
            out.add(o("amount", e.getValue(), "cost", it.cost * e.getValue(), "title", it.name, "item", item(it),
                    "is_liked", liked.contains(it.id) ? 1 : 0));
        }
        if (!withConstructors) return out;
        for (CLine l : cart.constructors) {
            Item it = s.items.get(l.itemId);
            List<String> names = new ArrayList<>();
            for (long a : l.addonIds) names.add(Store.addon(it, a).name);
            out.add(o("amount", l.amount, "cost", s.constructorPrice(l) * l.amount,
                    "title", it.name + (names.isEmpty() ? "" : " (" + String.join(", ", names) + ")"),
                    "item", item(it), "is_liked", liked.contains(it.id) ? 1 : 0));
        }
        return out;
    }

    private static Map<String, Object> orderCan(Store.Calc k) {
        return o("is_work", k.work, "delivery_start", date(k.deliveryStart), "wanted_min_summ", k.wantedMin,
                "wanted_score", k.wantedScore, "coord_now", k.coordNow);
    }

    private static int points(Ctx c) {
        return c.customer == null ? 0 : c.customer.bonus;
    }

    Map<String, Object> cart(Ctx c) {
        Cart cart = c.device.cart;
        Org g = s.orgs.get(cart.orgId);
        if (cart.isEmpty() || g == null) return o("orgs", new ArrayList<>(), "totalCost", 0, "totalItems", 0);
        Store.Calc k = s.calc(cart, c.coord, points(c));
        List<Object> sets = new ArrayList<>();
        for (long p : cart.sets) sets.add(set(s.promos.get(p)));
        List<Object> scores = new ArrayList<>();
        for (Item i : s.scoreItems(g.id)) scores.add(item(i));
        Map<String, Object> block = o("org", org(g, c), "items", lines(cart, Collections.emptySet(), false),
                "constructors", constructors(cart), "sets", sets,
                "score", cart.scoreItem == null ? null : item(s.items.get(cart.scoreItem)),
                "bonus", items(k.gifts), "orgScores", scores, "orderCan", orderCan(k),
                "totalCost", k.total, "discount", k.discount, "totalBonus", k.bonus);
        return o("orgs", Collections.singletonList(block), "totalCost", k.total, "totalItems", k.totalItems);
    }

    private Map<String, Object> badge(Customer cu, BadgeDef b) {
        int current = s.badgeProgress(cu, b.counter);
        boolean earned = current >= b.total;
        if (earned) cu.badgeEarned.putIfAbsent(b.code, Store.now());
        long when = earned ? cu.badgeEarned.get(b.code) : cu.created;
        return o("id", b.id, "title", b.title, "code", b.code, "description", b.description,
                "description_inactive", b.descriptionInactive, "date", date(when),
                "is_new", earned && !cu.badgeSeen.contains(b.code), "action_total", b.total,
                "action_current", Math.min(current, b.total), "image", b.image);
    }

    private List<Object> badges(Customer cu) {
        List<Object> out = new ArrayList<>();
        for (BadgeDef b : s.badges) out.add(badge(cu, b));
        return out;
    }

    private List<Order> commentable(Customer cu) {
        List<Order> out = new ArrayList<>();
        for (Order o : s.ordersOf(cu.id)) if (o.stage == 3 && !o.cancelled && !o.reviewed) out.add(o);
        return out;
    }

    Map<String, Object> profile(Customer cu) {
        int newReplies = 0;
        for (Review r : s.reviews) if (r.customerId == cu.id && r.reply != null && !r.replySeen) newReplies++;
        List<Object> addresses = new ArrayList<>();
        for (Address a : cu.addresses) {
            addresses.add(o("id", a.id, "city", a.city, "street", a.street, "house", a.house, "building", a.building,
                    "structure", a.structure, "flat", a.flat, "coord", a.coord));
        }
        List<Object> bindings = new ArrayList<>();
        for (Binding b : cu.bindings) bindings.add(o("id", b.id, "pan", b.pan, "expiry", b.expiry));
        return o("id", cu.id, "name", cu.name, "email", cu.email, "phone", cu.phone, "bonus", cu.bonus,
                "avatarURL", cu.avatar, "new_reply", newReplies, "can_reviews", commentable(cu).size(),
                "addresses", addresses, "badges", badges(cu), "bindings", bindings,
                "app_mark_bonus", cu.appMarkBonus, "social_sharing_bonus", cu.sharedNetworks);
    }

    private Map<String, Object> review(Review r, Ctx c) {
        Org g = s.orgs.get(r.orgId);
        Customer author = s.customers.get(r.customerId);
        return o("id", r.id, "org_id", r.orgId, "org_name", g.name, "org_image", g.image,
                "customer_id", r.customerId, "editable", c.customer != null && c.customer.id == r.customerId,
                "rating", (float) r.rating, "text", r.text, "date", date(r.date), "reply", r.reply == null ? "" : r.reply,
                "reply_type", r.replyType, "reply_date", r.reply == null ? null : date(r.replyDate),
                "name", author.name.isEmpty() ? "Гость" : author.name, "image", author.avatar);
    }

    private Map<String, Object> profileOrder(Order od, Ctx c) {
        List<Object> sets = new ArrayList<>();
        for (long p : od.lines.sets) sets.add(set(s.promos.get(p)));
        return o("id", od.id, "org", org(s.orgs.get(od.orgId), c), "order_price", od.orderPrice,
                "delivery_price", od.deliveryPrice, "create_date", date(od.created), "bonus", od.bonus,
                "discount", od.discount, "comment_can", od.stage == 3 && !od.cancelled && !od.reviewed,
                "items", lines(od.lines, od.liked, true),
                "score_item", od.lines.scoreItem == null ? null : item(s.items.get(od.lines.scoreItem)),
                "bonus_items", items(od.gifts), "score_cost", od.scoreCost, "sets", sets,
                "status", od.cancelled ? 2 : od.stage == 3 ? 1 : 0, "can_reorder", canReorder(od));
    }

    private boolean canReorder(Order od) {
        if (!s.orgs.containsKey(od.orgId)) return false;
        for (long id : od.lines.items.keySet()) if (!s.items.containsKey(id)) return false;
        for (CLine l : od.lines.constructors) if (!s.items.containsKey(l.itemId)) return false;
        for (long p : od.lines.sets) if (!s.promoActive(s.promos.get(p))) return false;
        return true;
    }

    private Map<String, Object> orderStatus(Order od) {
        Org g = s.orgs.get(od.orgId);
        String ext = "";
        String coord = "";
        String phone = "";
        String phoneType = "";
        if (!od.cancelled) {
            if (od.stage >= 1) {
                phone = g.phone;
                phoneType = "org";
            }
            if (od.stage >= 2) {
                phone = "7900" + String.format(Locale.US, "%07d", od.id);
                phoneType = "courier";
            }
            if (od.stage == 2) {
                ext = "Курьер в пути";
                double[] to = Store.coord(od.coord);
                coord = to == null ? latLng(g.lat, g.lng) : latLng((g.lat + to[0]) / 2, (g.lng + to[1]) / 2);
            }
            if (od.stage == 3) ext = "Доставлен";
            if (od.deliveredAnswer != null && od.deliveredAnswer == 0) ext = "Уточняем информацию о доставке";
        }
        int payment = od.paymentType == 3 ? (od.paid ? 3 : 2) : od.paymentType;
        return o("id", od.id, "status", od.cancelled ? 2 : od.stage == 0 ? 0 : 1, "payment", payment,
                "ext_status", ext, "coord", coord, "phone", phone, "phone_type", phoneType,
                "delivery", date(od.eta), "cost", od.orderPrice);
    }

    static String latLng(double lat, double lng) {
        return String.format(Locale.US, "%.6f,%.6f", lat, lng);
    }

    private Map<String, Object> promo(Promo p, Ctx c) {
        return o("id", p.id, "type", p.type, "description", p.description, "bonus", p.bonus,
                "org", org(s.orgs.get(p.orgId), c), "valid_to", p.validTo == 0 ? null : date(p.validTo),
                "order_price", p.orderPrice, "image", p.image, "items", items(p.items));
    }

    // ---- device and statistics ----

    private Reply deviceInstall(Ctx c) {
        Device d = s.install(c.str("device_guid"));
        StandInServer.log("device.install → " + d.id);
        return ok(o("id", d.id));
    }

    private Reply deviceUpdate(Ctx c) {
        String token = c.str("push_guid");
        if (token == null) return fail(400, "Не передан токен");
        c.device.pushToken = token;
        return ok();
    }

    private Reply eventAdd(Ctx c) {
        String name = c.str("name", "");
        c.device.events.add(name);
        s.statEvents.add(o("device_id", c.device.id, "name", name, "time", date(Store.now())));
        return ok();
    }

    // ---- login ----

    private Reply captcha(Ctx c, String phone, String description) {
        Reply r = fail(400, description);
        r.headers.put("x-captcha-image-url", c.base + "/captcha/image?phone=" + phone);
        r.headers.put("x-captcha-unblock-url", c.base + "/captcha/unblock");
        return r;
    }

    private Reply profileSms(Ctx c) {
        String phone = Store.phone(c.str("phone"));
        if (phone == null) return fail(400, "Неверный номер телефона");
        Sms m = s.sms.computeIfAbsent(phone, k -> new Sms());
        if (m.captcha) return captcha(c, phone, "Введите код с картинки");
        // The code only goes to this server's log, where a test can read it. The real service
        // sends it to the phone by SMS, as the text "Сначала запросите код по СМС" in profileLogin
        // says.
        m.code = s.digits(6);
        StandInServer.log("SMS code for " + phone + ": " + m.code);
        return ok();
    }

    private Reply profileLogin(Ctx c) {
        String phone = Store.phone(c.str("phone"));
        Sms m = phone == null ? null : s.sms.get(phone);
        if (m == null || m.code == null) return fail(400, "Сначала запросите код по СМС");
        if (m.captcha) return captcha(c, phone, "Введите код с картинки");
        if (!m.code.equals(c.str("password", "").trim())) {
            m.wrong++;
            if (m.wrong >= s.rules.captchaAfter) {
                m.captcha = true;
                return captcha(c, phone, "Слишком много неверных попыток. Введите код с картинки");
            }
            return fail(400, "Неверный код из СМС");
        }
        s.sms.remove(phone);
        Customer cu = s.customerFor(phone);
        String name = c.str("name");
        if (name != null && !name.trim().isEmpty()) cu.name = name.trim();
        String instance = c.str("notify_instance_id");
        if (instance != null) cu.notifyInstanceId = instance;
        c.device.customerId = cu.id;
        StandInServer.log("device " + c.device.id + " logged in as " + phone);
        return ok(profile(cu));
    }

    // ---- profile ----

    private Reply profileUpdate(Ctx c) {
        Customer cu = c.customer;
        if (c.str("name") != null) cu.name = c.str("name").trim();
        if (c.str("email") != null) {
            String email = c.str("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(400, "Неверный адрес электронной почты");
            cu.email = email;
        }
        String avatar = c.str("avatar");
        if (avatar != null) {
            if (avatar.equals("1")) {
                cu.avatar = "";
            } else {
                String path = upload("avatar-" + cu.id, avatar);
                if (path == null) return fail(400, "Не удалось прочитать изображение");
                cu.avatar = path;
            }
        }
        return ok();
    }

    /** Keeps a Base64 picture; answers its relative path (served by GET), or null. */
    private String upload(String prefix, String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            if (bytes.length == 0) return null;
            String path = "/images/upload/" + prefix + "-" + s.id() + ".jpg";
            s.uploads.put(path, bytes);
            return path;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Reply badgesView(Ctx c) {
        for (BadgeDef b : s.badges) if (c.customer.badgeEarned.containsKey(b.code)) c.customer.badgeSeen.add(b.code);
        return ok();
    }

    private Reply addressRemove(Ctx c) {
        long id = c.num("id", -1);
        boolean removed = c.customer.addresses.removeIf(a -> a.id == id);
        return removed ? ok() : fail(404, "Адрес не найден");
    }

    private static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** Checks a card like a payment gateway would: Luhn, a CVC, an expiry in the future. */
    private static String cardRefusal(Ctx c) {
        String pan = c.str("card_pan", "").replaceAll("\\D", "");
        if (pan.length() < 13 || pan.length() > 19 || !luhn(pan)) return "Неверный номер карты";
        if (!c.str("card_cvc", "").matches("\\d{3,4}")) return "Неверный CVC";
        int year = (int) c.num("card_year", 0);
        if (year < 100) year += 2000;
        int month = (int) c.num("card_month", 0);
        LocalDateTime now = LocalDateTime.now(Store.ZONE);
        if (month < 1 || month > 12 || year * 12 + month < now.getYear() * 12 + now.getMonthValue()) return "Срок действия карты истёк";
        return null;
    }

    private Reply cardAppend(Ctx c) {
        String refusal = cardRefusal(c);
        if (refusal != null) return ok(o("status", "refusal"));
        String pan = c.str("card_pan").replaceAll("\\D", "");
        int year = (int) c.num("card_year", 0);
        if (year < 100) year += 2000;
        Binding b = new Binding();
        b.id = "b" + s.id();
        b.pan = pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
        b.expiry = String.format(Locale.US, "%04d%02d", year, c.num("card_month", 0));
        c.customer.bindings.add(b);
        return ok(o("status", "accept"));
    }

    private Reply cardRemove(Ctx c) {
        String id = c.str("id", "");
        return c.customer.bindings.removeIf(b -> b.id.equals(id)) ? ok() : fail(404, "Карта не найдена");
    }

    private Reply bonusShare(Ctx c) {
        String network = c.str("network", "");
        if (!NETWORKS.contains(network)) return fail(400, "Неизвестная социальная сеть");
        if (c.customer.sharedNetworks.contains(network)) return fail(400, "Баллы за эту сеть уже начислены");
        c.customer.sharedNetworks.add(network);
        c.customer.bonus += s.rules.shareBonus;
        return ok();
    }

    private Reply bonusAppMark(Ctx c) {
        if (c.customer.appMarkBonus) return fail(400, "Баллы за оценку уже начислены");
        c.customer.appMarkBonus = true;
        c.customer.bonus += s.rules.appMarkBonus;
        return ok();
    }

    private Reply lastRemove(Ctx c, boolean hide) {
        long orgId = c.num("org_id", 0);
        if (!s.orgs.containsKey(orgId)) return fail(404, "Ресторан не найден");
        Set<Long> hidden = c.customer != null ? c.customer.hiddenOrgs : c.device.hiddenOrgs;
        if (hide) hidden.add(orgId); else hidden.remove(orgId);
        return ok();
    }

    // ---- cities and geo ----

    private Reply cityList() {
        List<Object> out = new ArrayList<>();
        for (City k : s.cities.values()) {
            out.add(o("id", k.id, "name", k.name, "domain", k.domain, "prepositional_name", k.prepositionalName));
        }
        return ok(out);
    }

    private Reply cityDetect(Ctx c) {
        City k = s.cityAt(c.coord);
        return ok(o("id", k == null ? 0L : k.id));
    }

    private Reply streetSearch(Ctx c) {
        City k = s.cities.get(c.num("city_id", 0));
        if (k == null) return fail(404, "Город не найден");
        String q = c.str("search", "").trim().toLowerCase(Locale.ROOT);
        List<Object> all = new ArrayList<>();
        for (Street st : k.streets) if (st.name.toLowerCase(Locale.ROOT).contains(q)) all.add(o("name", st.name));
        int from = Math.min(c.offset(), all.size());
        return ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + c.limit()))));
    }

    private Reply geocode(Ctx c) {
        String text = c.str("text", "").trim();
        if (text.isEmpty()) return fail(400, "Пустой запрос");
        return Reply.json(200, o("status", 0, "response", Geo.geocode(s, text)));
    }

    // ---- catalogue ----

    private Reply cuisineList() {
        List<Cuisine> list = new ArrayList<>(s.cuisines.values());
        list.sort(Comparator.comparingInt(k -> k.sort));
        List<Object> out = new ArrayList<>();
        for (Cuisine k : list) {
            out.add(o("id", k.id, "name", k.name, "is_main", k.isMain, "sort", k.sort,
                    "image_android", k.popular ? null : k.image, "popular", k.popular));
        }
        return ok(out);
    }

    /** Restaurants of the city the point lies in (every restaurant when the request has no point). */
    private List<Org> orgsHere(Ctx c) {
        City k = s.cityAt(c.coord);
        List<Org> out = new ArrayList<>();
        for (Org g : s.orgs.values()) if (c.coord == null || (k != null && g.cityId == k.id)) out.add(g);
        return out;
    }

    private int ordersOfOrg(long orgId) {
        int n = 0;
        for (Order o : s.orders.values()) if (o.orgId == orgId) n++;
        return n;
    }

    private Reply orgList(Ctx c) {
        long now = Store.now();
        long cuisine = c.num("cuisine_id", 0);
        String search = c.str("search", "").trim().toLowerCase(Locale.ROOT);
        List<Org> list = new ArrayList<>();
        for (Org g : orgsHere(c)) {
            if (cuisine > 0 && !g.cuisines.contains(cuisine)) continue;
            if (c.flag("pay_online") && !g.payOnline) continue;
            if (c.flag("pay_card") && !g.payCard) continue;
            if (c.flag("has_bonus") && s.scoreItems(g.id).isEmpty()) continue;
            if (c.flag("promo") && s.orgPromos(g.id).isEmpty()) continue;
            if (!c.flag("show_pause") && (!Store.isWork(g, now) || !g.orderNow)) continue;
            if (!search.isEmpty() && !matches(g, search)) continue;
            list.add(g);
        }
        Comparator<Org> order;
        switch (c.str("order", "popular")) {
            case "distance": order = Comparator.comparingDouble(g -> Store.distance(g, c.coord)); break;
            case "delivery_price": order = Comparator.comparingInt(g -> Store.deliveryPrice(g, c.coord)); break;
            case "rating": order = Comparator.comparingDouble(g -> -s.rating(g.id)); break;
            default: order = Comparator.comparingInt(g -> -(g.popularity + ordersOfOrg(g.id)));
        }
        List<Long> recent = recently(c);
        list.sort(Comparator.<Org>comparingInt(g -> recent.contains(g.id) ? recent.indexOf(g.id) : recent.size()).thenComparing(order));
        List<Object> out = new ArrayList<>();
        for (Org g : list) out.add(org(g, c));
        return paged(out, c);
    }

    private boolean matches(Org g, String q) {
        if (g.name.toLowerCase(Locale.ROOT).contains(q)) return true;
        for (long id : g.cuisines) if (s.cuisines.get(id).name.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    private Reply orgDetail(Ctx c) {
        Org g = s.orgs.get(c.num("org_id", 0));
        if (g == null) {
            String code = c.str("org_code", "");
            for (Org x : s.orgs.values()) if (x.code.equals(code)) g = x;
        }
        if (g == null) return fail(404, "Ресторан не найден");
        Map<String, Object> m = org(g, c);
        List<Object> schedule = new ArrayList<>();
        for (Sched d : g.schedule) schedule.add(o("day", d.day, "begin_time", d.beginTime, "end_time", d.endTime));
        List<Object> categories = new ArrayList<>();
        for (Category k : g.categories) {
            categories.add(o("id", k.id, "name", k.name, "sort", k.sort, "parent_id", k.parentId, "color", k.color, "icon", k.icon));
        }
        m.put("schedule", schedule);
        m.put("coord_now", Store.delivers(g, c.coord) ? 1 : 0);
        m.put("address", g.address);
        m.put("info", g.info);
        m.put("categories", categories);
        return ok(m);
    }

    private static final Comparator<Item> BY_SORT = Comparator.<Item>comparingInt(i -> i.sort).thenComparingLong(i -> i.id);

    private Reply menuItemList(Ctx c) {
        long category = c.num("category_id", 0);
        long orgId = c.num("org_id", 0);
        List<Item> list = new ArrayList<>();
        for (Item i : s.items.values()) {
            if (i.categoryId == category && category != 0 && (orgId == 0 || i.orgId == orgId)) list.add(i);
        }
        list.sort(BY_SORT);
        List<Object> out = new ArrayList<>();
        for (Item i : list) out.add(item(i));
        return paged(out, c);
    }

    private Reply menuList(Ctx c) {
        boolean points = c.flag("is_bunus");
        long orgId = c.num("org_id", 0);
        String q = c.str("search", "").trim().toLowerCase(Locale.ROOT);
        Set<Long> here = new HashSet<>();
        for (Org g : orgsHere(c)) here.add(g.id);
        List<Item> list = new ArrayList<>();
        for (Item i : s.items.values()) {
            if (orgId != 0 ? i.orgId != orgId : !here.contains(i.orgId)) continue;
            if (points) {
                if (i.bonusCost > 0) list.add(i);
            } else if (i.categoryId != 0 && i.bonusCost == 0 && (i.name.toLowerCase(Locale.ROOT).contains(q)
                    || i.description.toLowerCase(Locale.ROOT).contains(q))) {
                list.add(i);
            }
        }
        list.sort(points ? Comparator.<Item>comparingInt(i -> i.bonusCost).thenComparingLong(i -> i.id) : BY_SORT);
        List<Object> out = new ArrayList<>();
        for (Item i : list) out.add(item(i));
        return paged(out, c);
    }

    private Reply orgScoreItems(Ctx c) {
        List<Object> out = new ArrayList<>();
        if (c.offset() == 0) for (Item i : s.scoreItems(c.num("org_id", 0))) out.add(item(i));
        return ok(out);
    }

    private Reply ingredients(Ctx c) {
        Item it = s.items.get(c.num("item_id", 0));
        if (it == null) return fail(404, "Блюдо не найдено");
        List<Object> out = new ArrayList<>();
        for (Ingredient g : it.ingredients) {
            List<Object> addons = new ArrayList<>();
            for (Addon a : g.addons) addons.add(addon(a));
            out.add(o("id", g.id, "title", g.title, "type", g.type, "addons", addons));
        }
        return ok(out);
    }

    private Reply promoList(Ctx c, long orgId) {
        Set<Long> here = new HashSet<>();
        for (Org g : orgsHere(c)) here.add(g.id);
        List<Object> out = new ArrayList<>();
        for (Promo p : s.promos.values()) {
            if (!s.promoActive(p)) continue;
            if (orgId != 0 ? p.orgId == orgId : here.contains(p.orgId)) out.add(promo(p, c));
        }
        return ok(out);
    }

    private Reply voiceSearch(Ctx c) {
        List<String> hypotheses = new ArrayList<>(c.all("hypotheses[]"));
        if (hypotheses.isEmpty()) hypotheses.addAll(c.all("hypotheses"));
        if (hypotheses.isEmpty()) return fail(400, "Не удалось распознать запрос");
        for (String h : hypotheses) {
            String q = h.trim().toLowerCase(Locale.ROOT);
            List<Object> orgs = new ArrayList<>();
            for (Org g : orgsHere(c)) if (!q.isEmpty() && matches(g, q)) orgs.add(org(g, c));
            Set<Long> here = new HashSet<>();
            for (Org g : orgsHere(c)) here.add(g.id);
            List<Object> food = new ArrayList<>();
            for (Item i : s.items.values()) {
                if (here.contains(i.orgId) && i.categoryId != 0 && !q.isEmpty() && i.name.toLowerCase(Locale.ROOT).contains(q)) food.add(item(i));
            }
            if (orgs.isEmpty() && food.isEmpty() && !h.equals(hypotheses.get(hypotheses.size() - 1))) continue;
            int type = !orgs.isEmpty() && food.isEmpty() ? 2 : orgs.isEmpty() && !food.isEmpty() ? 1 : 0;
            return ok(o("used_hypothesis", h.trim(), "type", type, "orgs", orgs, "result", food));
        }
        return fail(400, "Не удалось распознать запрос");
    }

    // ---- cart ----

    /** A cart holds one restaurant: a line from another one starts a new cart. */
    private static void switchOrg(Cart cart, long orgId) {
        if (cart.orgId != orgId) {
            cart.clear();
            cart.orgId = orgId;
        }
    }

    private static Reply tidy(Ctx c, Reply r) {
        if (c.device.cart.isEmpty()) c.device.cart.clear();
        return r;
    }

    private Item menuItem(Ctx c) {
        Item it = s.items.get(c.num("item_id", 0));
        return it != null && it.categoryId != 0 && it.bonusCost == 0 ? it : null;
    }

    private Reply cartItemAdd(Ctx c) {
        Item it = menuItem(c);
        if (it == null) return fail(404, "Блюдо не найдено");
        switchOrg(c.device.cart, it.orgId);
        c.device.cart.items.merge(it.id, 1, Integer::sum);
        return ok(cart(c));
    }

    private Reply cartItemRemove(Ctx c) {
        long id = c.num("item_id", 0);
        Map<Long, Integer> lines = c.device.cart.items;
        if (!lines.containsKey(id)) return fail(404, "Этого блюда нет в корзине");
        if (c.flag("remove_all") || lines.get(id) <= 1) lines.remove(id); else lines.merge(id, -1, Integer::sum);
        return tidy(c, ok(cart(c)));
    }

    private Reply cartItemSetAmount(Ctx c) {
        Item it = menuItem(c);
        if (it == null) return fail(404, "Блюдо не найдено");
        long amount = c.num("amount", 0);
        if (amount <= 0) {
            c.device.cart.items.remove(it.id);
        } else {
            switchOrg(c.device.cart, it.orgId);
            c.device.cart.items.put(it.id, (int) amount);
        }
        return tidy(c, ok(cart(c)));
    }

    private Reply cartScoreAdd(Ctx c) {
        Item it = s.items.get(c.num("item_id", 0));
        if (it == null || it.bonusCost <= 0) return fail(404, "Блюдо за баллы не найдено");
        switchOrg(c.device.cart, it.orgId);
        c.device.cart.scoreItem = it.id;
        return ok(cart(c));
    }

    private Reply cartScoreRemove(Ctx c) {
        c.device.cart.scoreItem = null;
        return tidy(c, ok(cart(c)));
    }

    private Reply cartPromoAdd(Ctx c) {
        Promo p = s.promos.get(c.num("promo_id", 0));
        if (p == null || !s.promoActive(p)) return fail(404, "Акция не найдена или закончилась");
        if (p.type != 1 && p.type != 2) return fail(400, "Эту акцию нельзя добавить в корзину");
        switchOrg(c.device.cart, p.orgId);
        if (!c.device.cart.sets.contains(p.id)) c.device.cart.sets.add(p.id);
        return ok(cart(c));
    }

    private Reply cartPromoRemove(Ctx c) {
        long promoId = c.num("promo_id", 0);
        long itemId = c.num("item_id", 0);
        List<Long> sets = c.device.cart.sets;
        Long found = null;
        if (sets.contains(promoId)) found = promoId;
        for (int i = 0; found == null && i < sets.size(); i++) if (s.promos.get(sets.get(i)).items.contains(itemId)) found = sets.get(i);
        if (found == null) return fail(404, "Набора нет в корзине");
        sets.remove(found);
        return tidy(c, ok(cart(c)));
    }

    private Reply constructorAdd(Ctx c) {
        Item it = s.items.get(c.num("item_id", c.num("org_id", 0)));
        if (it == null || it.type == 0) return fail(404, "Блюдо не найдено");
        List<Long> chosen = new ArrayList<>();
        for (String v : c.all("ingredients[]")) {
            try {
                long id = Long.parseLong(v.trim());
                if (Store.addon(it, id) == null) return fail(400, "Такой добавки нет у этого блюда");
                if (!chosen.contains(id)) chosen.add(id);
            } catch (NumberFormatException e) {
                return fail(400, "Неверная добавка");
            }
        }
        for (Ingredient g : it.ingredients) {
            int n = 0;
            for (Addon a : g.addons) if (chosen.contains(a.id)) n++;
            if (g.type == 1 && n != 1) return fail(400, "Выберите один вариант: " + g.title);
        }
        Collections.sort(chosen);
        int amount = (int) Math.max(1, c.num("amount", 1));
        Cart cart = c.device.cart;
        switchOrg(cart, it.orgId);
        for (CLine l : cart.constructors) {
            if (l.itemId == it.id && l.addonIds.equals(chosen)) {
                l.amount += amount;
                return ok(cart(c));
            }
        }
        CLine l = new CLine();
        l.key = "c" + s.id();
        l.itemId = it.id;
        l.addonIds = chosen;
        l.amount = amount;
        cart.constructors.add(l);
        return ok(cart(c));
    }

    private Reply constructorSetAmount(Ctx c, long amount) {
        String key = c.str("key", "");
        for (CLine l : c.device.cart.constructors) {
            if (!l.key.equals(key)) continue;
            if (amount <= 0) c.device.cart.constructors.remove(l); else l.amount = (int) amount;
            return tidy(c, ok(cart(c)));
        }
        return fail(404, "Позиции нет в корзине");
    }

    private Reply reorder(Ctx c) {
        Order od = s.orders.get(c.num("order_id", 0));
        if (od == null || od.customerId != c.customer.id) return fail(404, "Заказ не найден");
        Cart cart = c.device.cart;
        cart.clear();
        cart.orgId = od.orgId;
        for (Map.Entry<Long, Integer> e : od.lines.items.entrySet()) if (s.items.containsKey(e.getKey())) cart.items.put(e.getKey(), e.getValue());
        for (CLine l : od.lines.constructors) {
            CLine n = l.copy();
            n.key = "c" + s.id();
            cart.constructors.add(n);
        }
        for (long p : od.lines.sets) if (s.promoActive(s.promos.get(p))) cart.sets.add(p);
        return tidy(c, ok(cart(c)));
    }

    // ---- ordering ----

    /**
     * A date with its offset (+hhmm or +hh:mm), or a local time of the service's zone. The preorder
     * screen turns the platform's "+03:00" into "+0300"; on a JVM host, whose formatter already
     * writes "+0300", that cut leaves "+000", so an offset of fewer than four digits is dropped and
     * the time read as local.
     */
    private static long parseDate(String v) {
        String t = v.trim().replace(' ', 'T');
        if (t.matches(".*[+-]\\d{4}$")) t = t.substring(0, t.length() - 2) + ":" + t.substring(t.length() - 2);
        try {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return LocalDateTime.parse(t.replaceFirst("[+-]\\d{1,3}$", "")).toInstant(Store.ZONE).toEpochMilli();
        }
    }

    private Reply cartOrder(Ctx c) {
        Cart cart = c.device.cart;
        Customer cu = c.customer;
        Object noOrder = o("id", 0L, "is_webview", false);
        if (cart.isEmpty()) return fail(400, "Корзина пуста", noOrder);
        if (cart.orgId != c.num("org_id", cart.orgId)) return fail(400, "В корзине блюда другого ресторана", o("cart", cart(c)));
        Org g = s.orgs.get(cart.orgId);
        Store.Calc k = s.calc(cart, c.coord, cu.bonus);
        if (k.wantedMin > 0) return fail(400, "До минимальной суммы заказа не хватает " + k.wantedMin + " ₽", o("order_can", orderCan(k)));
        if (k.wantedScore > 0) return fail(400, "Не хватает " + k.wantedScore + " баллов", o("order_can", orderCan(k)));
        if (!k.coordNow) return fail(400, "Ресторан не доставляет по этому адресу", noOrder);
        String house = c.str("addr_house", "").trim();
        if (house.isEmpty()) return fail(400, "Укажите номер дома", noOrder);
        String name = c.str("name", cu.name).trim();
        if (name.isEmpty()) return fail(400, "Укажите имя", noOrder);
        long now = Store.now();
        long when = 0;
        if (c.str("delivery_date") != null) {
            try {
                when = parseDate(c.str("delivery_date"));
            } catch (RuntimeException e) {
                return fail(400, "Неверное время предзаказа", noOrder);
            }
            if (when <= now) return fail(400, "Время предзаказа уже прошло", noOrder);
        } else if (!k.work) {
            return fail(400, "Ресторан сейчас закрыт, выберите время предзаказа", noOrder);
        }
        int payment = (int) c.num("payment_type", 0);
        if (payment == 0 && !g.payCash || payment == 1 && !g.payCard || (payment == 2 || payment == 3) && !g.payOnline) {
            return fail(400, "Ресторан не принимает такой способ оплаты", noOrder);
        }

        Order od = new Order();
        od.id = s.orderId();
        od.customerId = cu.id;
        od.deviceId = c.device.id;
        od.orgId = g.id;
        od.lines = cart.copy();
        od.gifts.addAll(k.gifts);
        od.orderPrice = k.total;
        od.deliveryPrice = Store.deliveryPrice(g, c.coord);
        od.discount = k.discount;
        od.bonus = k.bonus;
        od.scoreCost = cart.scoreItem == null ? 0 : s.items.get(cart.scoreItem).bonusCost;
        od.paymentType = payment;
        od.name = name;
        od.phone = cu.phone;
        od.city = c.str("addr_city", "");
        od.street = c.str("addr_street", "");
        od.house = house;
        od.building = c.str("addr_building", "");
        od.structure = c.str("addr_structure", "");
        od.flat = c.str("addr_flat", "");
        od.comment = c.str("comment", "");
        od.coord = c.coord == null ? "" : latLng(c.coord[0], c.coord[1]);
        od.deliveryDate = when;
        od.created = now;
        od.eta = Math.max(when, now + Store.deliveryMinutes(g) * Store.MINUTE);
        s.orders.put(od.id, od);
        cu.bonus -= od.scoreCost;
        if (cu.name.isEmpty()) cu.name = name;
        saveAddress(cu, od);
        cart.clear();
        StandInServer.log("order " + od.id + " placed: " + g.name + ", " + od.orderPrice + " ₽, customer " + cu.phone);
        boolean online = payment == 3;
        return ok(o("id", od.id, "is_webview", online,
                "payment_link", online ? c.base + "/pay/form?order=" + od.id : null,
                "payment_complete_link", online ? c.base + "/pay/complete" : null));
    }

    private void saveAddress(Customer cu, Order od) {
        for (Address a : cu.addresses) {
            if (a.city.equals(od.city) && a.street.equals(od.street) && a.house.equals(od.house)
                    && a.building.equals(od.building) && a.structure.equals(od.structure) && a.flat.equals(od.flat)) return;
        }
        Address a = new Address();
        a.id = s.id();
        a.city = od.city;
        a.street = od.street;
        a.house = od.house;
        a.building = od.building;
        a.structure = od.structure;
        a.flat = od.flat;
        a.coord = od.coord;
        cu.addresses.add(a);
    }

    private Reply orderStatus(Ctx c) {
        List<String> ids = new ArrayList<>(c.all("id[]"));
        ids.addAll(c.all("id"));
        List<Object> out = new ArrayList<>();
        for (String v : ids) {
            Order od;
            try {
                od = s.orders.get(Long.parseLong(v.trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (od == null) continue;
            out.add(orderStatus(od));
            // Here an order can move on a stage each time its status is polled, when advanceOnPoll
            // is set. A real order moves only as the restaurant and courier act on it.
            if (s.advanceOnPoll) s.advance(od);
        }
        return ok(out);
    }

    private Reply orderPayment(Ctx c) {
        Order od = s.orders.get(c.num("id", 0));
        if (od == null || od.customerId != c.customer.id) return fail(404, "Заказ не найден");
        if (od.paid) return ok(o("status", "accept"));
        String binding = c.str("binding_id");
        boolean accepted;
        if (binding != null) {
            accepted = c.customer.bindings.stream().anyMatch(b -> b.id.equals(binding));
        } else {
            accepted = cardRefusal(c) == null;
        }
        if (accepted) od.paid = true;
        return ok(o("status", accepted ? "accept" : "refusal"));
    }

    private Reply orderDelivered(Ctx c) {
        Order od = s.orders.get(c.num("order_id", c.num("id", 0)));
        if (od == null || od.customerId != c.customer.id) return fail(404, "Заказ не найден");
        if (od.cancelled) return fail(400, "Заказ отменён");
        int answer = c.num("delivered", c.num("status", 1)) != 0 ? 1 : 0;
        od.deliveredAnswer = answer;
        if (answer == 1) s.delivered(od);
        return ok();
    }

    // ---- history, reviews, likes ----

    private Reply profileOrders(Ctx c) {
        List<Object> out = new ArrayList<>();
        for (Order od : s.ordersOf(c.customer.id)) out.add(profileOrder(od, c));
        return paged(out, c);
    }

    private Reply commentsCan(Ctx c) {
        List<Object> out = new ArrayList<>();
        for (Order od : commentable(c.customer)) {
            out.add(o("order_id", od.id, "org", org(s.orgs.get(od.orgId), c), "order_price", od.orderPrice,
                    "order_date", date(od.created), "items", lines(od.lines, od.liked, true)));
        }
        return ok(out);
    }

    private List<Review> reviewsWhere(java.util.function.Predicate<Review> p) {
        List<Review> out = new ArrayList<>();
        for (Review r : s.reviews) if (p.test(r)) out.add(r);
        out.sort((a, b) -> Long.compare(b.date, a.date));
        return out;
    }

    private Reply profileComments(Ctx c) {
        List<Object> out = new ArrayList<>();
        for (Review r : reviewsWhere(r -> r.customerId == c.customer.id)) {
            out.add(review(r, c));
            r.replySeen = true;
        }
        return ok(o("total", out.size(), "offset", 0, "list", out));
    }

    private static int rating(Ctx c) {
        return (int) c.num("rating", 0);
    }

    private Reply commentAdd(Ctx c) {
        Org g = s.orgs.get(c.num("org_id", 0));
        if (g == null) return fail(404, "Ресторан не найден");
        if (rating(c) < 1 || rating(c) > 5) return fail(400, "Поставьте оценку от 1 до 5");
        Order od = null;
        for (Order x : commentable(c.customer)) if (x.orgId == g.id && od == null) od = x;
        if (od == null) return fail(400, "Отзыв можно оставить после доставленного заказа");
        od.reviewed = true;
        Review r = new Review();
        r.id = s.reviewId();
        r.customerId = c.customer.id;
        r.orgId = g.id;
        r.orderId = od.id;
        r.rating = rating(c);
        r.text = c.str("comment", "");
        r.date = Store.now();
        // The restaurant answers every new review.
        r.reply = (c.customer.name.isEmpty() ? "Спасибо" : c.customer.name + ", спасибо") + " за отзыв о заказе №" + od.id
                + (r.rating >= 4 ? "! Ждём вас снова." : ". Нам жаль, что не всё понравилось, мы разберёмся.");
        r.replyType = 1;
        r.replyDate = r.date;
        s.reviews.add(r);
        return ok();
    }

    private Review ownReview(Ctx c) {
        long id = c.num("id", 0);
        for (Review r : s.reviews) if (r.id == id && r.customerId == c.customer.id) return r;
        return null;
    }

    private Reply commentEdit(Ctx c) {
        Review r = ownReview(c);
        if (r == null) return fail(404, "Отзыв не найден");
        if (rating(c) < 1 || rating(c) > 5) return fail(400, "Поставьте оценку от 1 до 5");
        r.rating = rating(c);
        r.text = c.str("comment", "");
        r.date = Store.now();
        return ok();
    }

    private Reply commentRemove(Ctx c) {
        Review r = ownReview(c);
        if (r == null) return fail(404, "Отзыв не найден");
        s.reviews.remove(r);
        return ok();
    }

    private Reply orgComments(Ctx c) {
        long orgId = c.num("org_id", 0);
        List<Object> out = new ArrayList<>();
        for (Review r : reviewsWhere(r -> r.orgId == orgId)) out.add(review(r, c));
        return paged(out, c);
    }

    private Reply customerDetail(Ctx c) {
        Customer cu = s.customers.get(c.num("customer_id", c.num("id", 0)));
        if (cu == null) return fail(404, "Пользователь не найден");
        int orders = cu.pastOrders + s.ordersOf(cu.id).size();
        return ok(o("name", cu.name.isEmpty() ? "Гость" : cu.name, "avatarURL", cu.avatar, "orders", orders,
                "comments", reviewsWhere(r -> r.customerId == cu.id).size(), "badges", badges(cu)));
    }

    private Reply customerComments(Ctx c) {
        long id = c.num("customer_id", c.num("id", 0));
        if (!s.customers.containsKey(id)) return fail(404, "Пользователь не найден");
        List<Object> out = new ArrayList<>();
        for (Review r : reviewsWhere(r -> r.customerId == id)) out.add(review(r, c));
        return paged(out, c);
    }

    /** The client swaps the two ids, so both readings are tried: the one where the item is in the order wins. */
    private Reply like(Ctx c, boolean like) {
        long a = c.num("order_id", 0);
        long b = c.num("item_id", 0);
        for (long[] pair : new long[][]{{a, b}, {b, a}}) {
            Order od = s.orders.get(pair[0]);
            if (od == null || od.customerId != c.customer.id) continue;
            long itemId = pair[1];
            boolean inOrder = od.lines.items.containsKey(itemId) || od.lines.constructors.stream().anyMatch(l -> l.itemId == itemId);
            if (!inOrder) continue;
            Item it = s.items.get(itemId);
            if (like && od.liked.add(itemId)) it.likeCount++;
            if (!like && od.liked.remove(itemId)) it.likeCount = Math.max(0, it.likeCount - 1);
            return ok();
        }
        return fail(404, "Блюдо не найдено в заказе");
    }

    // ---- support chat ----

    private static String owner(Ctx c) {
        return c.customer != null ? "c" + c.customer.id : "d" + c.device.id;
    }

    private int unread(String owner) {
        int n = 0;
        for (ChatMsg m : s.chat) if (m.owner.equals(owner) && m.operator && !m.read) n++;
        return n;
    }

    private Reply chatHistory(Ctx c) {
        String owner = owner(c);
        List<Object> out = new ArrayList<>();
        for (int i = s.chat.size() - 1; i >= 0; i--) {
            ChatMsg m = s.chat.get(i);
            if (!m.owner.equals(owner)) continue;
            out.add(o("id", m.id, "date", date(m.date), "type", m.operator ? 1 : 0, "status", m.read ? 1 : 0,
                    "data", m.data, "message", m.message, "image", m.image, "sticker_id", m.stickerId,
                    "avatar", m.operator ? s.rules.operatorAvatar : ""));
            if (m.operator) m.read = true;
        }
        return ok(out);
    }

    private Reply chatAdd(Ctx c) {
        ChatMsg m = new ChatMsg();
        m.owner = owner(c);
        m.data = (int) c.num("data", 0);
        m.read = true;
        String answer;
        if (m.data == 1) {
            String path = upload("chat", c.str("image", ""));
            if (path == null) return fail(400, "Не удалось прочитать изображение");
            m.image = path;
            answer = "Спасибо, фотография получена, оператор уже смотрит её.";
        } else if (m.data == 2) {
            m.stickerId = c.num("sticker_id", 0);
            if (!s.stickers.containsKey(m.stickerId)) return fail(404, "Стикер не найден");
            answer = "Спасибо за стикер! Чем ещё можем помочь?";
        } else {
            m.message = c.str("message", "").trim();
            if (m.message.isEmpty()) return fail(400, "Пустое сообщение");
            answer = "Здравствуйте" + (c.customer == null || c.customer.name.isEmpty() ? "" : ", " + c.customer.name)
                    + "! Вы написали: «" + m.message + "». " + lastOrderNote(c) + "Оператор ответит в течение нескольких минут.";
        }
        m.id = s.id();
        m.date = Store.now();
        s.chat.add(m);
        // The operator's answer is generated at once and dated one second after the message. A
        // real support chat waits for a person, as the answer's own "Оператор ответит в течение
        // нескольких минут" says.
        ChatMsg reply = new ChatMsg();
        reply.id = s.id();
        reply.owner = m.owner;
        reply.operator = true;
        reply.message = s.rules.operatorName + ": " + answer;
        reply.date = m.date + 1000;
        s.chat.add(reply);
        return ok();
    }

    private String lastOrderNote(Ctx c) {
        if (c.customer == null) return "";
        List<Order> list = s.ordersOf(c.customer.id);
        if (list.isEmpty() || list.get(0).cancelled || list.get(0).stage == 3) return "";
        Order od = list.get(0);
        String[] stages = {"ждёт подтверждения", "готовится", "у курьера"};
        return "Ваш заказ №" + od.id + " " + stages[od.stage] + ". ";
    }

    private Reply stickerList() {
        List<Object> out = new ArrayList<>();
        for (Sticker k : s.stickers.values()) out.add(o("id", k.id, "image", k.image));
        return ok(out);
    }

    private Reply operatorRating(Ctx c) {
        int rate = (int) c.num("rate", 0);
        if (rate < 1 || rate > 5) return fail(400, "Оценка должна быть от 1 до 5");
        long id = c.num("message_id", 0);
        String owner = owner(c);
        for (ChatMsg m : s.chat) if (m.id == id && m.owner.equals(owner) && m.operator) m.rating = rate;
        return ok();
    }
}
