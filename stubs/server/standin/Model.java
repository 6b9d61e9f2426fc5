/*
 * Part of the stand-in server (see StandInServer): the data it serves. The seed classes are read
 * from /standin/seed.json (snake_case keys); the state classes are made while the server runs.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {
    private Model() {
    }

    // ---- seed ----

    static final class Seed {
        List<City> cities = new ArrayList<>();
        List<Cuisine> cuisines = new ArrayList<>();
        List<Org> orgs = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        List<Promo> promos = new ArrayList<>();
        List<Sticker> stickers = new ArrayList<>();
        List<BadgeDef> badges = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
        Rules rules = new Rules();
    }

    static final class Rules {
        int captchaAfter = 3;
        int shareBonus = 50;
        int appMarkBonus = 100;
        String operatorAvatar = "";
        String operatorName = "";
    }

    static final class City {
        long id;
        String name;
        String prepositionalName;
        String domain;
        String region;
        double lat;
        double lng;
        double radiusKm;
        List<Street> streets = new ArrayList<>();
    }

    static final class Street {
        String name;
        double lat;
        double lng;
    }

    static final class Cuisine {
        long id;
        String name;
        int isMain;
        boolean popular;
        int sort;
        String image;
    }

    static final class Org {
        long id;
        String code;
        long cityId;
        String name;
        String image;
        String label = "";
        String address;
        String info;
        String phone;
        List<Long> cuisines = new ArrayList<>();
        int deliveryTime;
        int deliveryPrice;
        /** Delivery price beyond nearKm from the restaurant (0 nearKm = one price everywhere). */
        int deliveryPriceFar;
        double nearKm;
        int orderSummMin;
        boolean payCash = true;
        boolean payCard;
        boolean payOnline;
        boolean orderNow = true;
        int popularity;
        double lat;
        double lng;
        /** Delivery zone: a circle of this radius around (lat, lng). */
        double zoneKm;
        List<Sched> schedule = new ArrayList<>();
        /** Paused (closed) for this many minutes after the server starts. */
        int pauseMinutes;
        List<Category> categories = new ArrayList<>();
        /** State: closed until this time (ms). */
        long pausedUntil;
    }

    static final class Sched {
        int day;
        String beginTime;
        String endTime;
    }

    static final class Category {
        long id;
        String name;
        int sort;
        long parentId;
        String color;
        String icon;
    }

    static final class Item {
        long id;
        long orgId;
        /** 0 = not on the menu (items bought with points, gifts). */
        long categoryId;
        String name;
        String description = "";
        String image;
        int cost;
        int bonusCost;
        int type;
        int likeCount;
        int sort;
        List<Ingredient> ingredients = new ArrayList<>();
    }

    static final class Ingredient {
        long id;
        String title;
        int type;
        List<Addon> addons = new ArrayList<>();
    }

    static final class Addon {
        long id;
        String name;
        int cost;
    }

    static final class Promo {
        long id;
        long orgId;
        int type;
        String description;
        String image;
        int bonus;
        int orderPrice;
        /** Days from the server start until the promo ends (negative = already ended, absent = no end). */
        Integer validDays;
        List<Long> items = new ArrayList<>();
        long validTo;
    }

    static final class Sticker {
        long id;
        String image;
    }

    static final class BadgeDef {
        long id;
        String code;
        String title;
        String description;
        String descriptionInactive;
        String image;
        /** What the progress counts: orders (delivered), reviews, night_orders. */
        String counter;
        int total;
    }

    static final class Customer {
        long id;
        String phone;
        String name = "";
        String email = "";
        String avatar = "";
        int bonus;
        /** Orders made before the server's history starts (seed customers). */
        int pastOrders;
        long created;
        String notifyInstanceId = "";
        boolean appMarkBonus;
        List<String> sharedNetworks = new ArrayList<>();
        List<Address> addresses = new ArrayList<>();
        List<Binding> bindings = new ArrayList<>();
        Set<Long> hiddenOrgs = new HashSet<>();
        Map<String, Long> badgeEarned = new HashMap<>();
        Set<String> badgeSeen = new HashSet<>();
    }

    static final class Review {
        long id;
        long customerId;
        long orgId;
        long orderId;
        int rating;
        String text;
        String reply;
        int replyType;
        int daysAgo;
        long date;
        long replyDate;
        boolean replySeen;
    }

    // ---- state ----

    static final class Device {
        String id;
        String guid;
        String pushToken = "";
        Long customerId;
        Cart cart = new Cart();
        Set<Long> hiddenOrgs = new HashSet<>();
        List<String> events = new ArrayList<>();
    }

    static final class Cart {
        long orgId;
        Map<Long, Integer> items = new LinkedHashMap<>();
        List<CLine> constructors = new ArrayList<>();
        List<Long> sets = new ArrayList<>();
        Long scoreItem;

        boolean isEmpty() {
            return items.isEmpty() && constructors.isEmpty() && sets.isEmpty() && scoreItem == null;
        }

        void clear() {
            orgId = 0;
            items.clear();
            constructors.clear();
            sets.clear();
            scoreItem = null;
        }

        Cart copy() {
            Cart c = new Cart();
            c.orgId = orgId;
            c.items.putAll(items);
            for (CLine l : constructors) {
                c.constructors.add(l.copy());
            }
            c.sets.addAll(sets);
            c.scoreItem = scoreItem;
            return c;
        }
    }

    /** A constructor line: a dish with chosen addons. */
    static final class CLine {
        String key;
        long itemId;
        List<Long> addonIds = new ArrayList<>();
        int amount;

        CLine copy() {
            CLine l = new CLine();
            l.key = key;
            l.itemId = itemId;
            l.addonIds.addAll(addonIds);
            l.amount = amount;
            return l;
        }
    }

    static final class Sms {
        String code;
        int wrong;
        boolean captcha;
        String captchaText = "";
    }

    static final class Order {
        long id;
        long customerId;
        String deviceId;
        long orgId;
        Cart lines;
        List<Long> gifts = new ArrayList<>();
        int orderPrice;
        int deliveryPrice;
        int discount;
        int bonus;
        int scoreCost;
        int paymentType;
        boolean paid;
        String name;
        String phone;
        String city;
        String street;
        String house;
        String building;
        String structure;
        String flat;
        String comment;
        String coord;
        long deliveryDate;
        long created;
        /** 0 waiting, 1 accepted, 2 courier on the way, 3 delivered. */
        int stage;
        boolean cancelled;
        long eta;
        long deliveredAt;
        boolean credited;
        /** The customer's answer to "was it delivered?": null = none, 1 yes, 0 no. */
        Integer deliveredAnswer;
        boolean reviewed;
        Set<Long> liked = new HashSet<>();
    }

    static final class ChatMsg {
        long id;
        String owner;
        boolean operator;
        int data;
        String message = "";
        String image = "";
        long stickerId;
        long date;
        boolean read;
        int rating;
    }

    static final class Address {
        long id;
        String city = "";
        String street = "";
        String house = "";
        String building = "";
        String structure = "";
        String flat = "";
        String coord = "";
    }

    static final class Binding {
        String id;
        String pan;
        String expiry;
    }
}
