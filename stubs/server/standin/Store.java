/*
 * Part of the stand-in server (see StandInServer): the seed data and all state, plus the rules that
 * compute from them (opening hours, delivery zones, cart totals, badges, order progress).
 * Callers hold the Store's lock (StandInServer synchronizes every request on it).
 */
package standin;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.Model.*;

final class Store {
    /** The service's time zone (Moscow time, no daylight saving). */
    static final ZoneOffset ZONE = ZoneOffset.ofHours(3);
    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;

    final SecureRandom random = new SecureRandom();
    final Rules rules;
    final Map<Long, City> cities = new LinkedHashMap<>();
    final Map<Long, Cuisine> cuisines = new LinkedHashMap<>();
    final Map<Long, Org> orgs = new LinkedHashMap<>();
    final Map<Long, Item> items = new LinkedHashMap<>();
    final Map<Long, Promo> promos = new LinkedHashMap<>();
    final Map<Long, Sticker> stickers = new LinkedHashMap<>();
    final List<BadgeDef> badges;
    final Map<Long, Customer> customers = new LinkedHashMap<>();
    final Map<String, Customer> customersByPhone = new HashMap<>();
    final List<Review> reviews = new ArrayList<>();

    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final List<ChatMsg> chat = new ArrayList<>();
    final List<Map<String, Object>> statEvents = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Premises that geocoding searches placed, by "street lng lat", so that the point names them again. */
    final Map<String, String> premises = new HashMap<>();
    final Map<String, Map<String, Object>> pushInstances = new LinkedHashMap<>();
    final Map<String, List<Object>> pushEvents = new HashMap<>();
    final Map<String, List<Object>> pushStatuses = new HashMap<>();
    final List<String> callbacks = new ArrayList<>();
    /** When false, order.status polls do not move orders forward (tests move them with advanceOrder). */
    boolean advanceOnPoll = true;
    /** Items per page of the paged lists when the request asks for no limit. */
    int pageSize = 20;

    private long nextId = 1;
    private long nextOrderId = 1001;
    private long nextReviewId = 9001;
    private long nextCustomerId = 601;

    Store() {
        Seed seed = readSeed();
        long now = now();
        rules = seed.rules;
        for (City c : seed.cities) cities.put(c.id, c);
        for (Cuisine c : seed.cuisines) cuisines.put(c.id, c);
        for (Org o : seed.orgs) {
            o.pausedUntil = o.pauseMinutes > 0 ? now + o.pauseMinutes * MINUTE : 0;
            orgs.put(o.id, o);
        }
        for (Item i : seed.items) items.put(i.id, i);
        for (Promo p : seed.promos) {
            p.validTo = p.validDays == null ? 0 : now + p.validDays * DAY;
            promos.put(p.id, p);
        }
        for (Sticker s : seed.stickers) stickers.put(s.id, s);
        badges = seed.badges;
        for (Customer c : seed.customers) {
            c.created = now - 365 * DAY;
            // Badges earned before the server's history have been seen already.
            for (BadgeDef b : seed.badges) c.badgeSeen.add(b.code);
            customers.put(c.id, c);
            customersByPhone.put(c.phone, c);
        }
        for (Review r : seed.reviews) {
            r.date = now - r.daysAgo * DAY;
            r.replyDate = r.date + 2 * 60 * MINUTE;
            r.replySeen = true;
            reviews.add(r);
        }
    }

    private static Seed readSeed() {
        ObjectMapper m = new ObjectMapper()
                .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try (InputStream in = Store.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) throw new IllegalStateException("/standin/seed.json is not on the class path");
            return m.readValue(in, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    long id() {
        return nextId++;
    }

    long orderId() {
        return nextOrderId++;
    }

    long reviewId() {
        return nextReviewId++;
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        b.append(1 + random.nextInt(9));
        while (b.length() < n) b.append(random.nextInt(10));
        return b.toString();
    }

    // ---- devices and customers ----

    /** The calling device; an id the server has not issued (e.g. after a restart) is taken as is. */
    Device device(String id) {
        String key = id == null ? "" : id;
        return devices.computeIfAbsent(key, k -> {
            Device d = new Device();
            d.id = k;
            return d;
        });
    }

    Device install(String guid) {
        for (Device d : devices.values()) {
            if (guid != null && guid.equals(d.guid)) return d;
        }
        Device d = device(UUID.randomUUID().toString());
        d.guid = guid;
        return d;
    }

    Customer customerFor(String phone) {
        Customer c = customersByPhone.get(phone);
        if (c == null) {
            c = new Customer();
            c.id = nextCustomerId++;
            c.phone = phone;
            c.created = now();
            customers.put(c.id, c);
            customersByPhone.put(phone, c);
        }
        return c;
    }

    /** Phone as the service keeps it: 11 digits starting with 7, or null. */
    static String phone(String raw) {
        if (raw == null) return null;
        String d = raw.replaceAll("\\D", "");
        if (d.length() == 11 && d.startsWith("8")) d = "7" + d.substring(1);
        if (d.length() == 10) d = "7" + d;
        if (d.length() > 11) d = "7" + d.substring(d.length() - 10);
        return d.length() == 11 && d.startsWith("7") ? d : null;
    }

    // ---- geography ----

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** "lat,lng" (spaces allowed) to {lat, lng}, or null. */
    static double[] coord(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    City cityAt(double[] c) {
        if (c == null) return null;
        City best = null;
        double bestKm = Double.MAX_VALUE;
        for (City city : cities.values()) {
            double d = km(c[0], c[1], city.lat, city.lng);
            if (d <= city.radiusKm && d < bestKm) {
                best = city;
                bestKm = d;
            }
        }
        return best;
    }

    static boolean delivers(Org o, double[] c) {
        return c != null && km(c[0], c[1], o.lat, o.lng) <= o.zoneKm;
    }

    static double distance(Org o, double[] c) {
        return c == null ? 0 : Math.round(km(c[0], c[1], o.lat, o.lng) * 10) / 10.0;
    }

    static int deliveryPrice(Org o, double[] c) {
        if (c != null && o.nearKm > 0 && km(c[0], c[1], o.lat, o.lng) > o.nearKm) return o.deliveryPriceFar;
        return o.deliveryPrice;
    }

    // ---- opening hours ----

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    private static Sched day(Org o, int dayOfWeek) {
        for (Sched s : o.schedule) if (s.day == dayOfWeek) return s;
        return null;
    }

    /** [begin, end) of the day's working window in ms; the end may fall on the next day. */
    static long[] window(Org o, LocalDate date) {
        Sched s = day(o, date.getDayOfWeek().getValue());
        if (s == null) return null;
        int b = minutes(s.beginTime);
        int e = minutes(s.endTime);
        if (e <= b) e += 24 * 60;
        long start = date.atStartOfDay().toInstant(ZONE).toEpochMilli();
        return new long[]{start + b * MINUTE, start + e * MINUTE};
    }

    static boolean inSchedule(Org o, long t) {
        LocalDate d = Instant.ofEpochMilli(t).atOffset(ZONE).toLocalDate();
        for (LocalDate day : new LocalDate[]{d.minusDays(1), d}) {
            long[] w = window(o, day);
            if (w != null && t >= w[0] && t < w[1]) return true;
        }
        return false;
    }

    static boolean isWork(Org o, long t) {
        return t >= o.pausedUntil && inSchedule(o, t);
    }

    /** The next moment the restaurant works (now when it works now); 8 days ahead at most. */
    static long deliveryStart(Org o, long now) {
        List<Long> candidates = new ArrayList<>();
        candidates.add(now);
        if (o.pausedUntil > now) candidates.add(o.pausedUntil);
        LocalDate today = Instant.ofEpochMilli(now).atOffset(ZONE).toLocalDate();
        for (int i = 0; i <= 8; i++) {
            long[] w = window(o, today.plusDays(i));
            if (w != null && w[0] > now) candidates.add(w[0]);
        }
        candidates.sort(null);
        for (long t : candidates) if (isWork(o, t)) return t;
        return now + 8 * DAY;
    }

    /** Windows for preorders: the working hours of today and the next two days that are not over yet. */
    static List<long[]> preorderWindows(Org o, long now) {
        List<long[]> out = new ArrayList<>();
        LocalDate today = Instant.ofEpochMilli(now).atOffset(ZONE).toLocalDate();
        for (int i = 0; i < 3; i++) {
            long[] w = window(o, today.plusDays(i));
            if (w == null || w[1] <= now) continue;
            // A window that runs to midnight ends at 23:59 of its day.
            long dayEnd = today.plusDays(i + 1).atStartOfDay().toInstant(ZONE).toEpochMilli() - MINUTE;
            // Today's window starts no earlier than now (rounded up to 5 minutes) and the end of a pause.
            long begin = Math.max(w[0], Math.max(o.pausedUntil, (now / (5 * MINUTE) + 1) * 5 * MINUTE));
            if (begin < Math.min(w[1], dayEnd)) out.add(new long[]{begin, Math.min(w[1], dayEnd)});
        }
        return out;
    }

    static int deliveryMinutes(Org o) {
        switch (o.deliveryTime) {
            case 10: return 60;
            case 20: return 90;
            case 30: return 120;
            case 40: return 24 * 60;
            default: return 30;
        }
    }

    // ---- catalogue ----

    boolean promoActive(Promo p) {
        return p.validTo == 0 || p.validTo > now();
    }

    List<Promo> orgPromos(long orgId) {
        List<Promo> out = new ArrayList<>();
        for (Promo p : promos.values()) if (p.orgId == orgId && promoActive(p)) out.add(p);
        return out;
    }

    List<Item> scoreItems(long orgId) {
        List<Item> out = new ArrayList<>();
        for (Item i : items.values()) if (i.orgId == orgId && i.bonusCost > 0) out.add(i);
        return out;
    }

    float rating(long orgId) {
        int n = 0;
        int sum = 0;
        for (Review r : reviews) {
            if (r.orgId == orgId) {
                n++;
                sum += r.rating;
            }
        }
        return n == 0 ? 0f : Math.round(sum * 10f / n) / 10f;
    }

    int ratingCount(long orgId) {
        int n = 0;
        for (Review r : reviews) if (r.orgId == orgId) n++;
        return n;
    }

    static Addon addon(Item item, long addonId) {
        for (Ingredient g : item.ingredients) for (Addon a : g.addons) if (a.id == addonId) return a;
        return null;
    }

    int constructorPrice(CLine l) {
        Item item = items.get(l.itemId);
        int price = item.cost;
        for (long a : l.addonIds) {
            Addon addon = addon(item, a);
            if (addon != null) price += addon.cost;
        }
        return price;
    }

    // ---- cart ----

    /** Everything the cart screen and cart.order need, computed from the lines, the place and the points. */
    static final class Calc {
        Org org;
        int subtotal;
        int discount;
        int total;
        int bonus;
        int totalItems;
        int wantedMin;
        int wantedScore;
        boolean coordNow;
        boolean work;
        long deliveryStart;
        List<Long> gifts = new ArrayList<>();
    }

    Calc calc(Cart cart, double[] coord, int points) {
        Calc c = new Calc();
        c.org = orgs.get(cart.orgId);
        if (c.org == null) return c;
        for (Map.Entry<Long, Integer> e : cart.items.entrySet()) {
            c.subtotal += items.get(e.getKey()).cost * e.getValue();
            c.totalItems += e.getValue();
        }
        for (CLine l : cart.constructors) {
            c.subtotal += constructorPrice(l) * l.amount;
            c.totalItems += l.amount;
        }
        for (long p : cart.sets) {
            c.subtotal += promos.get(p).orderPrice;
            c.totalItems++;
        }
        if (cart.scoreItem != null) c.totalItems++;
        for (Promo p : orgPromos(c.org.id)) {
            if (c.subtotal == 0 || c.subtotal < p.orderPrice) continue;
            if (p.type == 3) c.discount = Math.max(c.discount, c.subtotal * p.bonus / 100);
            if (p.type == 4) c.gifts.addAll(p.items);
        }
        c.total = c.subtotal - c.discount;
        c.bonus = c.total / 10;
        c.wantedMin = Math.max(0, c.org.orderSummMin - c.total);
        c.wantedScore = cart.scoreItem == null ? 0 : Math.max(0, items.get(cart.scoreItem).bonusCost - points);
        c.coordNow = delivers(c.org, coord);
        long now = now();
        c.work = isWork(c.org, now);
        c.deliveryStart = deliveryStart(c.org, now);
        return c;
    }

    // ---- orders ----

    List<Order> ordersOf(long customerId) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.customerId == customerId) out.add(o);
        out.sort((a, b) -> Long.compare(b.created, a.created));
        return out;
    }

    /** Moves an order one step: waiting → accepted → courier on the way → delivered. */
    void advance(Order o) {
        if (o.cancelled || o.stage >= 3) return;
        long now = now();
        o.stage++;
        Org org = orgs.get(o.orgId);
        if (o.stage == 1) {
            o.eta = Math.max(o.deliveryDate, now + deliveryMinutes(org) * MINUTE);
        } else if (o.stage == 3) {
            delivered(o);
        }
    }

    void delivered(Order o) {
        if (o.cancelled) return;
        o.stage = 3;
        if (o.deliveredAt == 0) {
            o.deliveredAt = now();
            o.eta = o.deliveredAt - MINUTE;
        }
        if (!o.credited) {
            o.credited = true;
            customers.get(o.customerId).bonus += o.bonus;
        }
    }

    // ---- badges ----

    int badgeProgress(Customer c, String counter) {
        int n = 0;
        for (Order o : orders.values()) {
            if (o.customerId != c.id || o.cancelled) continue;
            if ("orders".equals(counter) && o.stage == 3) n++;
            if ("night_orders".equals(counter) && LocalDateTime.ofInstant(Instant.ofEpochMilli(o.created), ZONE).toLocalTime().isBefore(LocalTime.of(6, 0))) n++;
        }
        if ("orders".equals(counter)) n += c.pastOrders;
        if ("reviews".equals(counter)) for (Review r : reviews) if (r.customerId == c.id) n++;
        return n;
    }
}
