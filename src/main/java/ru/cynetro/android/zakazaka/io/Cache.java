/*
 * Keeps data fetched by the network layer in an encrypted Realm file and converts between Realm
 * entities and the REST model classes. It holds cuisines, cities, user addresses, chat stickers,
 * badges, restaurant index entries and recent order statuses. Each method opens its own Realm
 * through getRealm and works inside one write transaction. It copies results into plain model
 * objects and closes the Realm before returning, so callers never hold live Realm objects. The
 * encryption key is derived from the user UUID held by NetworkService_, so application must be
 * set, as Cache_ does, before the first call.
 */
package ru.cynetro.android.zakazaka.io;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.io.db.DBAddress;
import ru.cynetro.android.zakazaka.io.db.DBBadge;
import ru.cynetro.android.zakazaka.io.db.DBChatSticker;
import ru.cynetro.android.zakazaka.io.db.DBCity;
import ru.cynetro.android.zakazaka.io.db.DBCuisineDetail;
import ru.cynetro.android.zakazaka.io.db.DBIndexingRestraunt;
import ru.cynetro.android.zakazaka.io.db.DBOrderStatus;
import ru.cynetro.android.zakazaka.io.rest.model.IndexingRestraunt;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaAddress;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaBadge;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaChatSticker;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCuisineDetail;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderStatus;

public class Cache {

    /**
     * Realm encryption keys must be exactly 64 bytes; getKey stretches the UUID to this length.
     */
    private static final int KEY_LENGTH = 64;
    /**
     * No migration is configured, so a schema change that Realm cannot open without migrating
     * makes opening throw, and getRealm then recreates the file.
     */
    private static final int SCHEMA_VERSION = 1;

    /**
     * Set by Cache_.init_; getKey passes it to NetworkService_ to reach the user info.
     */
    protected MyApplication application;

    public Realm getRealm() {
        RealmConfiguration realmConfig = getRealmConfiguration();

        Realm realm;
        try {
            // If opening throws for any reason, the whole file is deleted and recreated empty, so
            // all cached data is lost and must be fetched again; a second failure propagates to
            // the caller.
            realm = Realm.getInstance(realmConfig);
        } catch (Exception e) {
            Realm.deleteRealm(realmConfig);
            realm = Realm.getInstance(realmConfig);
        }
        return realm;
    }

    private RealmConfiguration getRealmConfiguration() {
        return new RealmConfiguration.Builder()
                .name("ZakaZakaRealm.realm")
                .schemaVersion(SCHEMA_VERSION)
                .encryptionKey(getKey())
                .build();
    }

    private byte[] getKey() {
        // Holds the user UUID. A file written under a different key cannot be decrypted, so a
        // changed UUID makes opening throw and getRealm resets the file.
        String companyName = NetworkService_.getInstance_(application).userInfo.getUUID();
        // Appends the reverse of the current string until it reaches 64 characters. For example, a
        // 36-character UUID s becomes s plus reverse(s), 72 characters, which is then cut to 64.
        while (companyName.length() < KEY_LENGTH)
            companyName = companyName + new StringBuffer(companyName).reverse().toString();
        companyName = companyName.substring(0, KEY_LENGTH);
        // The result is 64 bytes only when all 64 characters encode as single bytes.
        return companyName.getBytes();
    }

    //Кеш названий кухонь
    List<ZakaCuisineDetail> getCuisines() {
        Realm realm = getRealm();
        // Reads also run in a write transaction. Entities are converted to model objects before
        // close because managed Realm objects become invalid once the Realm is closed.
        realm.beginTransaction();
        List<ZakaCuisineDetail> newList = new ArrayList<>();
        List<DBCuisineDetail> list = realm.where(DBCuisineDetail.class).findAll();
        for (DBCuisineDetail entity : list) {
            ZakaCuisineDetail zakaEntity = new ZakaCuisineDetail(entity);
            newList.add(zakaEntity);
        }
        realm.commitTransaction();
        realm.close();
        return newList;
    }

    void saveCuisines(List<ZakaCuisineDetail> object) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // Upserts by primary key without clearing first, so unlike saveCity, cuisines missing from
        // the new list stay cached.
        for (ZakaCuisineDetail cuisineDetail : object) {
            DBCuisineDetail entity = new DBCuisineDetail();
            entity.setId(cuisineDetail.getId());
            entity.setName(cuisineDetail.getTitle());
            entity.setIsMain(cuisineDetail.isMain());
            entity.setSort(cuisineDetail.getSort());
            entity.setImage(cuisineDetail.getImage());
            entity.setIsPopular(cuisineDetail.isPopular());
            realm.copyToRealmOrUpdate(entity);

        }
        realm.commitTransaction();
        realm.close();
    }

    //Кеш городов
    public List<ZakaCity> getCity() {
        List<ZakaCity> newList = new ArrayList<>();
        Realm realm = getRealm();
        realm.beginTransaction();
        List<DBCity> list = realm.where(DBCity.class).findAll();
        for (DBCity entity : list) {
            ZakaCity zakaEntity = new ZakaCity(entity);
            newList.add(zakaEntity);
        }
        realm.commitTransaction();
        realm.close();
        return newList;
    }

    void saveCity(List<ZakaCity> object) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // Clears all cities first, so the cache holds exactly the last list saved; saving an empty
        // list empties it.
        realm.where(DBCity.class).findAll().deleteAllFromRealm();
        for (ZakaCity city : object) {
            DBCity entity = new DBCity();
            entity.setId(city.getId());
            entity.setName(city.getName());
            entity.setPrepositionalName(city.getPrepositionalName());
            entity.setDomain(city.getDomain());
            realm.copyToRealmOrUpdate(entity);
        }
        realm.commitTransaction();
        realm.close();
    }

    // Кеш списка адресов пользователя
    public List<ZakaAddress> getAddressList() {
        List<ZakaAddress> newList = new ArrayList<>();
        Realm realm = getRealm();
        realm.beginTransaction();
        List<DBAddress> list = realm.where(DBAddress.class).findAll();
        for (DBAddress entity : list) {
            ZakaAddress zakaEntity = new ZakaAddress(entity);
            newList.add(zakaEntity);
        }
        realm.commitTransaction();
        realm.close();
        return newList;
    }

    public void saveAddressList(List<ZakaAddress> object) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // The same replace-all rule as saveCity applies here, so the cache mirrors the last
        // address list saved.
        realm.where(DBAddress.class).findAll().deleteAllFromRealm();
        for (ZakaAddress address : object) {
            DBAddress entity = new DBAddress(address);
            realm.copyToRealmOrUpdate(entity);
        }
        realm.commitTransaction();
        realm.close();
    }

    // Удаление адреса из кеша
    public void removeAddress(long addressId) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // Deletes every address row with that id; an unknown id changes nothing.
        realm.where(DBAddress.class).equalTo("id", addressId).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    //Кеш стикеров для чата
    List<ZakaChatSticker> getChatStickers() {
        List<ZakaChatSticker> newList = new ArrayList<>();
        Realm realm = getRealm();
        realm.beginTransaction();

        List<DBChatSticker> list = realm.where(DBChatSticker.class).findAll();
        for (DBChatSticker entity : list) {
            ZakaChatSticker zakaEntity = new ZakaChatSticker(entity);
            newList.add(zakaEntity);
        }
        realm.commitTransaction();
        realm.close();
        return newList;
    }

    void saveChatStickers(List<ZakaChatSticker> object) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // Upsert only, like saveCuisines: stickers missing from the list are kept.
        for (ZakaChatSticker sticker : object) {
            DBChatSticker entity = new DBChatSticker(sticker);
            realm.copyToRealmOrUpdate(entity);
        }

        realm.commitTransaction();
        realm.close();
    }

    //Кеш бэйджей
    List<ZakaBadge> getBadges() {
        List<ZakaBadge> newList = new ArrayList<>();
        Realm realm = getRealm();
        realm.beginTransaction();

        List<DBBadge> list = realm.where(DBBadge.class).findAll();
        for (DBBadge entity : list) {
            ZakaBadge zakaEntity = new ZakaBadge(entity);
            newList.add(zakaEntity);
        }
        realm.commitTransaction();
        realm.close();
        return newList;
    }

    void saveBadges(List<ZakaBadge> object) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // Upserts the same way, so badges are never removed by a save.
        for (ZakaBadge badge : object) {
            DBBadge entity = new DBBadge(badge);
            realm.copyToRealmOrUpdate(entity);
        }
        realm.commitTransaction();
        realm.close();
    }

    // Кеш для обновления параметров ресторана
    public IndexingRestraunt getIndexingRestraunt(String url) {
        IndexingRestraunt newEntity = null;
        Realm realm = getRealm();
        realm.beginTransaction();
        // Returns null when no entry has this url; only the first match is converted.
        DBIndexingRestraunt entity = realm.where(DBIndexingRestraunt.class).equalTo("url", url).findFirst();
        if (entity != null)
            newEntity = new IndexingRestraunt(entity);
        realm.commitTransaction();
        realm.close();
        return newEntity;
    }

    public void indexingRestraunt(long cash, String url, String restName, boolean hasDelivery, String restImage) {
        Realm realm = getRealm();
        realm.beginTransaction();
        DBIndexingRestraunt entity = new DBIndexingRestraunt(cash, url, restName, hasDelivery, restImage);
        // Replaces any earlier entry with the same primary key, so repeated calls keep only the
        // latest values.
        realm.copyToRealmOrUpdate(entity);
        realm.commitTransaction();
        realm.close();
    }

    // Кеш для сохранения текущего заказа
    public void saveOrder (long orderID, String orgName, String orgImage) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // The creation time stamped here is what the one-day and three-hour windows in
        // isShowThankYouPage and getOrderIDsList measure from.
        DBOrderStatus entity = new DBOrderStatus(new Date(), orderID, orgName, orgImage);
        realm.copyToRealmOrUpdate(entity);
        realm.commitTransaction();
        realm.close();
    }

    // Обновление статусов заказов в кеше
    public List<ZakaOrderStatus> updateOrderStatus (List<ZakaOrderStatus> statusList) {
        Realm realm = getRealm();
        realm.beginTransaction();

        for (ZakaOrderStatus status : statusList) {
            // For an order already cached, local-only fields (org name, image, date, question
            // type) flow onto the returned status, while server fields flow into the stored row.
            // The input list itself is mutated and returned.
            DBOrderStatus obj =  realm.where(DBOrderStatus.class).equalTo("orderId", status.getId()).findFirst();
            if (obj != null) {
                status.setOrgName(obj.getOrgName());
                status.setOrgImage(obj.getOrgImage());
                status.setDate(obj.getDate());
                status.setQuestionType(obj.getQuestionType());
                obj.setStatus(status.getStatus());
                obj.setPayment(status.getPayment());
                obj.setExtStatus(status.getExtStatus());
                obj.setCoord(status.getCoord());
                obj.setPhone(status.getPhone());
                obj.setPhoneType(status.getPhoneType());
                obj.setDelivery(status.getDelivery());
                obj.setCost(status.getCost());
            } else {
                // Orders never saved locally are inserted from the status alone.
                obj = new DBOrderStatus(status);
            }
            realm.copyToRealmOrUpdate(obj);
        }

        realm.commitTransaction();
        realm.close();

        return statusList;
    }

    // Показывать ли страницу благодарности: есть заказ моложе 3 часов; заказы старше суток удаляются
    public boolean isShowThankYouPage () {
        boolean needShow = false;
        Realm realm = getRealm();
        realm.beginTransaction();
        RealmResults<DBOrderStatus> orders = realm.where(DBOrderStatus.class).findAll();

        // For example, an order saved 2 hours ago makes this return true. One saved 5 hours ago is
        // kept but does not show the page, and one saved 25 hours ago is deleted.
        long DAY = 1000L * 60 * 60 * 24;
        long HOURS_3 = 1000L * 60 * 60 * 3;

        Calendar currentCal = Calendar.getInstance();

        for (DBOrderStatus orderStatus : orders) {
            // A null date counts as expired, so such rows are deleted along with those older than
            // a day, inside this same transaction.
            if (orderStatus.getDate() != null && currentCal.getTimeInMillis() - orderStatus.getDate().getTime() < DAY) {
                if (currentCal.getTimeInMillis() - orderStatus.getDate().getTime() < HOURS_3)
                    needShow = true;
            } else {
                orderStatus.deleteFromRealm();
            }
        }

        realm.commitTransaction();
        realm.close();
        return needShow;
    }

    // ID заказов за последние сутки; более старые удаляются
    public List<Long> getOrderIDsList () {
        List<Long> list = new ArrayList<>();

        Realm realm = getRealm();
        realm.beginTransaction();
        RealmResults<DBOrderStatus> orders = realm.where(DBOrderStatus.class).findAll();

        long DAY = 1000L * 60 * 60 * 24;

        Calendar currentCal = Calendar.getInstance();

        // Uses the same one-day pruning as isShowThankYouPage, so calling either method removes
        // stale orders; only IDs of surviving orders are returned.
        for (DBOrderStatus orderStatus : orders) {
            if (orderStatus.getDate() != null && currentCal.getTimeInMillis() - orderStatus.getDate().getTime() < DAY) {
                list.add(orderStatus.getOrderId());
            } else {
                orderStatus.deleteFromRealm();
            }
        }

        realm.commitTransaction();
        realm.close();
        return list;
    }

    public boolean isOrderStatusHaveCoord (long orderID) {
        boolean havecoord = false;
        Realm realm = getRealm();
        realm.beginTransaction();
        DBOrderStatus orders = realm.where(DBOrderStatus.class).equalTo("orderId", orderID).findFirst();
        // Returns false both for an unknown order and for one whose coordinate string is null or
        // empty.
        if (orders != null && !TextUtils.isEmpty(orders.getCoord()))
            havecoord = true;

        realm.commitTransaction();
        realm.close();
        return havecoord;
    }

    public void setDeliveryQuestion (long orderId, int question) {
        Realm realm = getRealm();
        realm.beginTransaction();

        DBOrderStatus obj =  realm.where(DBOrderStatus.class).equalTo("orderId", orderId).findFirst();
        if (obj != null) {
            // No-op for an unknown order; the stored value is later copied onto statuses by
            // updateOrderStatus.
            obj.setQuestionType(question);
            realm.copyToRealmOrUpdate(obj);
        }

        realm.commitTransaction();
        realm.close();
    }
}
