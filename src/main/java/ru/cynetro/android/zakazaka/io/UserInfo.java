/*
 * Keeps the user's settings, profile, delivery address and several flags in memory, mirrored in a
 * shared-preferences file reached through the storage object. setOnePref must supply the storage,
 * and init must run before anything else, because init copies every stored value into the fields
 * that the getters read. Each save method first updates its field and then writes the same value
 * through an editor with apply, so reads never go back to preferences. Card bindings and the
 * social sharing list are kept as JSON array strings in preferences and as lists in memory, and
 * Jackson converts between the two.
 */
package ru.cynetro.android.zakazaka.io;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaBadge;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaBindings;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileDetail;
import ru.cynetro.android.zakazaka.ui.geolocation.model.Address;
import ru.cynetro.android.zakazaka.utils.DeviceUuidFactory;
import ru.pelraro.libnotify.api.NotificationFactory;

import timber.log.Timber;

/**
 * Implements UserStorage so its getters match the preference keys, but they return the cached
 * fields instead of reading preferences.
 */
public class UserInfo implements UserStorage {

    /**
     * Sort keys stored by saveSort; SORT_DEFAULT is also the preference default declared in
     * UserStorage.
     */
    public static final String SORT_POPULAR = "popular";
    public static final String SORT_DISTANCE = "distance";
    public static final String SORT_SUMM = "delivery_price";
    public static final String SORT_RATING = "rating";
    public static final String SORT_DEFAULT = SORT_POPULAR;

    /**
     * Values for showGeolocationItem; saveShowGeolocationItem never moves away from HAVE_ORDER or
     * BUTTON_CLOSE once either is the current state.
     */
    public static final String GEOLOCATION_ITEM_STATE_GPS_OFF = "gps_off";
    public static final String GEOLOCATION_ITEM_STATE_GPS_ON = "gps_on";
    public static final String GEOLOCATION_ITEM_STATE_HAVE_ORDER = "have_order";
    public static final String GEOLOCATION_ITEM_STATE_NO_LOCATION_PERMISSION = "no_location_permission";
    public static final String GEOLOCATION_ITEM_STATE_BUTTON_CLOSE = "button_close";

    /**
     * Preference accessor set by setOnePref; init and every save method go through it, so it must
     * be set before any of them.
     */
    private UserStorage_ storage;

    private String sort;
    private String coord;
    private boolean firstStart;
    private String deviceId;
    private String UUID;
    private String phoneNumber;
    private String userName;
    private boolean onPushNotification;
    private String userEMail;
    private String userAvatar;
    private String userBadgeCode;
    private int userHaveBonus;
    private boolean isLogin;

    private String domain;
    private String userCity;
    private String userStreet;
    private String userHouse;
    private String userHousing;
    private String userStructure;
    private String userHouseroom;

    /**
     * A counter, not a flag: goneComments raises it by one on each call and persists the new
     * count.
     */
    private int isBeenComments;

    /**
     * Starts empty and keeps that value when init cannot parse the stored JSON.
     */
    private List<ZakaBindings> bindings = new ArrayList<>();

    /**
     * Every init resets this to false instead of reading it back, although
     * saveNeedUpdateAfterRestrauntGeolocation does write it to preferences.
     */
    private boolean isNeedUpdateAfterRestrauntGeolocation;
    private String showGeolocationItem;
    private String fireBasePushToken;

    private long lastRateTime;
    private List<String> socialSharingBonus = new ArrayList<>();
    private boolean isReadAgreement;

    void setOnePref(UserStorage_ storage) {
        this.storage = storage;
    }

    /**
     * Copies each stored value into its field, so it must run once after setOnePref. Before it
     * runs, String fields are null and saveShowGeolocationItem would throw on the null state.
     */
    public void init() {
        sort = storage.getSort().get();
        coord = storage.getCoord().get();
        firstStart = storage.isFirstStart().get();
        deviceId = storage.getDeviceId().get();
        phoneNumber = storage.getPhoneNumber().get();
        userName = storage.getUserName().get();
        onPushNotification = storage.isOnPushNotification().get();
        userEMail = storage.getUserEMail().get();
        userAvatar = storage.getUserAvatar().get();
        userBadgeCode = storage.getUserBadgeCode().get();
        userHaveBonus = storage.getUserHaveBonus().get();
        isLogin = storage.isLogin().get();
        domain = storage.getDomain().get();
        userCity = storage.getUserCity().get();
        userStreet = storage.getUserStreet().get();
        userHouse = storage.getUserHouse().get();
        userHousing = storage.getUserHousing().get();
        userStructure = storage.getUserStructure().get();
        userHouseroom = storage.getUserHouseroom().get();
        isBeenComments = storage.getBeenComments().get();
        showGeolocationItem = storage.getShowGeolocationItem().get();
        fireBasePushToken = storage.getFireBasePushToken().get();
        lastRateTime = storage.getLastRateTime().get();
        UUID = storage.getUUID().get();

        // Cards are stored as one JSON array string and read back into a list of ZakaBindings; the
        // same mapper serves both parses below.
        String bindedCardsAsJsonArray = storage.getBindedCardsAsJsonArray().get();
        ObjectMapper mapper = new ObjectMapper();
        try {
            bindings = mapper.readValue(
                    bindedCardsAsJsonArray,
                    mapper.getTypeFactory().constructCollectionType(List.class, ZakaBindings.class)
            );
        } catch (IOException e) {
            // A parse error is only logged, so the list keeps its earlier value and init goes on
            // loading the rest.
            Timber.d(e);
        }

        isNeedUpdateAfterRestrauntGeolocation = false;

        // Same pattern for the list of sharing names: a failed parse leaves the initial empty list
        // in place.
        String socialSharingBonusAsJsonArray = storage.getSocialSharingBonus().get();
        try {
            socialSharingBonus = mapper.readValue(
                    socialSharingBonusAsJsonArray,
                    mapper.getTypeFactory().constructCollectionType(List.class, String.class)
            );
        } catch (IOException e) {
            Timber.d(e);
        }

        isReadAgreement = storage.isReadAgreement().get();
    }

    public void saveSort(String sort) {
        this.sort = sort;
        storage.edit().getSort().put(sort).apply();
    }

    public void saveCoord(String coord) {
        this.coord = coord;
        storage.edit().getCoord().put(coord).apply();
    }

    /**
     * Only ever clears the flag; nothing in this class sets firstStart back to true after this.
     */
    public void saveIsFirstStart() {
        this.firstStart = false;
        storage.edit().isFirstStart().put(firstStart).apply();
    }

    public void saveDeviceId(String deviceId) {
        this.deviceId = deviceId;
        storage.edit().getDeviceId().put(deviceId).apply();
    }

    public void savePhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        storage.edit().getPhoneNumber().put(phoneNumber).apply();
    }

    public void saveUserName(String userName) {
        this.userName = userName;
        storage.edit().getUserName().put(userName).apply();
    }

    public void saveIsOnPushNotification(boolean onPushNotification) {
        this.onPushNotification = onPushNotification;
        storage.edit().isOnPushNotification().put(onPushNotification).apply();
    }

    public void saveUserEMail(String userEMail) {
        this.userEMail = userEMail;
        storage.edit().getUserEMail().put(userEMail).apply();
    }

    public void saveUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
        storage.edit().getUserAvatar().put(userAvatar).apply();
    }

    public void saveUserBadge(String userBadge) {
        this.userBadgeCode = userBadge;
        storage.edit().getUserBadgeCode().put(userBadge).apply();
    }

    public void saveUserHaveBonus(int bonusValue) {
        userHaveBonus = bonusValue;
        storage.edit().getUserHaveBonus().put(userHaveBonus).apply();
    }

    public void saveIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
        storage.edit().isLogin().put(isLogin).apply();
    }

    /**
     * Copies a fetched profile into fields and preferences and marks the user as logged in. The
     * social list is written in its own apply and the seven profile keys in one batched editor.
     * The card list follows, and last the profile id goes to the notification library as the user
     * id.
     */
    public void saveAllUserData(ZakaProfileDetail profile) {
        // The phone is stored already formatted, not raw; see amendPhoneNumber.
        phoneNumber = amendPhoneNumber(profile.getPhone());
        userName = profile.getName();
        userEMail = profile.getEmail();
        userAvatar = profile.getAvatarURL();
        // Among badges whose current action count equals the total, picks the one with the
        // smallest date by compareTo. Example: completed badges dated 5 and 2 sort to 2, 5, and
        // the badge dated 2 wins. With no completed badge, the earlier badge code is kept.
        if (!profile.getBadges().isEmpty()) {
            List<ZakaBadge> badges = new ArrayList<>();
            for (ZakaBadge badge : profile.getBadges()) {
                if (badge.getActionTotal() == badge.getActionCurrent()) {
                    badges.add(badge);
                }
            }
            if (!badges.isEmpty()) {
                if (badges.size() > 1) {
                    Collections.sort(badges, (lhs, rhs) -> lhs.getDate().compareTo(rhs.getDate()));
                }
                userBadgeCode = badges.get(0).getCode();
            }
        }
        userHaveBonus = profile.getBonus();
        saveSocialSharingBonus(profile.getSocialSharingBonus());
        isLogin = true;
        storage.edit()
          .getPhoneNumber().put(phoneNumber)
          .getUserName().put(userName)
          .getUserEMail().put(userEMail)
          .getUserAvatar().put(userAvatar)
          .getUserBadgeCode().put(userBadgeCode)
          .getUserHaveBonus().put(userHaveBonus)
          .isLogin().put(true)
          .apply();
        saveBindedCards(profile.getBindings());

        String userId = String.valueOf(profile.getId());
        NotificationFactory.get(MyApplication.get()).setUserId(userId, false);
    }

    /**
     * Writes all seven address parts in one editor apply, so they are stored together.
     */
    public void saveUserAddress(Address address) {
        domain = address.getDomain();
        userCity = address.getCity();
        userStreet = address.getStreet();
        userHouse = address.getHouse();
        userHousing = address.getHousing();
        userStructure = address.getStructure();
        userHouseroom = address.getHouseroom();
        storage.edit()
          .getDomain().put(address.getDomain())
          .getUserCity().put(address.getCity())
          .getUserStreet().put(address.getStreet())
          .getUserHouse().put(address.getHouse())
          .getUserHousing().put(address.getHousing())
          .getUserStructure().put(address.getStructure())
          .getUserHouseroom().put(address.getHouseroom())
          .apply();
    }

    public void saveHouse(String house) {
        userHouse = house;
        storage.edit().getUserHouse().put(house).apply();
    }

    public void saveHousing(String housing) {
        userHousing = housing;
        storage.edit().getUserHousing().put(housing).apply();
    }

    public void saveStructure(String structure) {
        userStructure = structure;
        storage.edit().getUserStructure().put(structure).apply();
    }

    public void saveHouseroom(String houseroom) {
        userHouseroom = houseroom;
        storage.edit().getUserHouseroom().put(houseroom).apply();
    }

    public void goneComments() {
        isBeenComments++;
        storage.edit().getBeenComments().put(isBeenComments).apply();
    }

    /**
     * Replaces the in-memory list before serializing, so the list holds the new cards even if
     * writing the JSON fails. In that case preferences keep the old JSON.
     */
    private void saveBindedCards(List<ZakaBindings> bindings) {
        this.bindings = bindings;
        StringWriter writer = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.writeValue(writer, this.bindings);
            storage.edit().getBindedCardsAsJsonArray().put(writer.toString()).apply();
        } catch (IOException e) {
            Timber.d(e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                Timber.d(e);
            }
        }
    }

    public void saveNeedUpdateAfterRestrauntGeolocation(boolean needUpdate) {
        isNeedUpdateAfterRestrauntGeolocation = needUpdate;
        storage.edit().isNeedUpdateAfterRestrauntGeolocation().put(isNeedUpdateAfterRestrauntGeolocation).apply();
    }

    /**
     * Changes the state only while the current one is neither BUTTON_CLOSE nor HAVE_ORDER; once
     * either is reached, every later call is ignored. Example: gps_off to gps_on is saved, but
     * have_order to gps_on is dropped.
     */
    public void saveShowGeolocationItem(String showState) {
        if (!showGeolocationItem.equals(GEOLOCATION_ITEM_STATE_BUTTON_CLOSE)
          && !showGeolocationItem.equals(GEOLOCATION_ITEM_STATE_HAVE_ORDER)) {
            this.showGeolocationItem = showState;
            storage.edit().getShowGeolocationItem().put(showGeolocationItem).apply();
        }
    }

    /**
     * Package-private, so only code in this package can store the push token.
     */
    void saveFireBasePushToken(String fireBasePushToken) {
        this.fireBasePushToken = fireBasePushToken;
        storage.edit().getFireBasePushToken().put(fireBasePushToken).apply();
    }

    public void saveLastRateTime(long rateTime) {
        lastRateTime = rateTime;
        storage.edit().getLastRateTime().put(lastRateTime).apply();
    }

    public void saveReadAgreement(boolean isRead) {
        isReadAgreement = isRead;
        storage.edit().isReadAgreement().put(isReadAgreement).apply();
    }

    @Override
    public String getSort() {
        return sort;
    }

    @Override
    public String getCoord() {
        return coord;
    }

    /**
     * Splits coord at the first comma into latitude and longitude, and Double.parseDouble ignores
     * the space after the comma. Example: "1.5, 2.25" gives LatLng(1.5, 2.25). A value without a
     * comma makes substring throw.
     */
    public LatLng getCoordLatLng() {
        return new LatLng(
                Double.parseDouble(coord.substring(0, coord.indexOf(","))),
                Double.parseDouble(coord.substring(coord.indexOf(",") + 1)));
    }

    @Override
    public boolean isFirstStart() {
        return firstStart;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isOnPushNotification() {
        return onPushNotification;
    }

    @Override
    public String getUserEMail() {
        return userEMail;
    }

    @Override
    public String getUserAvatar() {
        // Prepends a fixed base URL to the stored avatar path.
        return "https://api.delivery-service.example" + userAvatar;
    }

    @Override
    public String getUserBadgeCode() {
        return userBadgeCode;
    }

    @Override
    public int getUserHaveBonus() {
        return userHaveBonus;
    }

    @Override
    public boolean isLogin() {
        return isLogin;
    }

    @Override
    public String getDomain() {
        if (domain.contains("http://")) {
            return domain;
        }
        return "http://" + domain;
    }

    @Override
    public String getUserCity() {
        return userCity;
    }

    @Override
    public String getUserStreet() {
        return userStreet;
    }

    @Override
    public String getUserHouse() {
        return userHouse;
    }

    @Override
    public String getUserHousing() {
        return userHousing;
    }

    @Override
    public String getUserStructure() {
        return userStructure;
    }

    @Override
    public String getUserHouseroom() {
        return userHouseroom;
    }

    @Override
    public int getBeenComments() {
        return isBeenComments;
    }

    /**
     * Returns the live cached list, not a copy, so changes to it are not persisted until the next
     * save.
     */
    public List<ZakaBindings> getBindings() {
        return bindings;
    }

    /**
     * Builds a new Address from the cached parts; domain is the raw stored value, without the
     * scheme that getDomain adds.
     */
    public Address getUserAddress() {
        Address address = new Address();
        address.setDomain(domain);
        address.setCity(userCity);
        address.setStreet(userStreet);
        address.setHouse(userHouse);
        address.setHousing(userHousing);
        address.setStructure(userStructure);
        address.setHouseroom(userHouseroom);
        return address;
    }

    /**
     * Joins the non-empty parts in the order city, street, house, housing, structure, room, with
     * ", " between them. The last four parts get a label from string resources in front. Example:
     * city "A", an empty street and house "5" give "A, " plus the house label plus "5". With every
     * part empty the result is an empty string.
     */
    public String getUserAddressToString(Context context) {
        String userAddress = "";
        if (!TextUtils.isEmpty(userCity)) {
            userAddress += userCity;
        }
        if (!TextUtils.isEmpty(userStreet)) {
            if (!TextUtils.isEmpty(userAddress)) {
                userAddress += ", ";
            }
            userAddress += userStreet;
        }
        if (!TextUtils.isEmpty(userHouse)) {
            if (!TextUtils.isEmpty(userAddress)) {
                userAddress += ", ";
            }
            userAddress += context.getResources().getString(R.string.house) + userHouse;
        }
        if (!TextUtils.isEmpty(userHousing)) {
            if (!TextUtils.isEmpty(userAddress)) {
                userAddress += ", ";
            }
            userAddress += context.getResources().getString(R.string.housing) + userHousing;
        }
        if (!TextUtils.isEmpty(userStructure)) {
            if (!TextUtils.isEmpty(userAddress)) {
                userAddress += ", ";
            }
            userAddress += context.getResources().getString(R.string.structure) + userStructure;
        }
        if (!TextUtils.isEmpty(userHouseroom)) {
            if (!TextUtils.isEmpty(userAddress)) {
                userAddress += ", ";
            }
            userAddress += context.getResources().getString(R.string.houseroom) + userHouseroom;
        }
        return userAddress;
    }

    /**
     * Formats an 11-character phone by dropping its first character and grouping the rest 3-3-2-2
     * behind a leading space. Example: "12345678901" becomes " 234 567-89-01". Any other length
     * gives an empty string.
     */
    private String amendPhoneNumber( String phone ) {
        String amendedPhoneNumber = "";
        if (phone.length() == 11) {
            amendedPhoneNumber += " " + phone.substring(1, 4);
            amendedPhoneNumber += " " + phone.substring(4, 7);
            amendedPhoneNumber += "-" + phone.substring(7, 9);
            amendedPhoneNumber += "-" + phone.substring(9, 11);
        }
        return amendedPhoneNumber;
    }

    @Override
    public boolean isNeedUpdateAfterRestrauntGeolocation() {
        return isNeedUpdateAfterRestrauntGeolocation;
    }

    @Override
    public String getShowGeolocationItem() {
        return showGeolocationItem;
    }

    @Override
    public String getFireBasePushToken() {
        return fireBasePushToken;
    }

    @Override
    public long getLastRateTime() {
        return lastRateTime;
    }

    /**
     * Appends to the cached list, duplicates included, and then rewrites the whole list to
     * preferences.
     */
    public void addSocialSharingBonus(String social) {
        socialSharingBonus.add(social);
        saveSocialSharingBonus(socialSharingBonus);
    }

    /**
     * Keeps the given list itself as the field, so later adds go to that same list, then stores it
     * as a JSON array string. The field changes even when serialization fails.
     */
    private void saveSocialSharingBonus(List<String> socialSharingBonus) {
        this.socialSharingBonus = socialSharingBonus;
        StringWriter writer = new StringWriter();
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.writeValue(writer, socialSharingBonus);
            storage.edit().getSocialSharingBonus().put(writer.toString()).apply();
        } catch (IOException e) {
            Timber.d(e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                Timber.d(e);
            }
        }
    }

    public List<String> getSocialSharingBonusList() {
        return socialSharingBonus;
    }

    @Override
    public boolean isReadAgreement() {
        return isReadAgreement;
    }

    /**
     * Creates a device UUID on the first call that finds none stored and persists it, so later
     * calls and later launches return the same value.
     */
    @Override
    public String getUUID(){
        if(UUID.equals("")){
            DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory();
            UUID = deviceUuidFactory.getDeviceUuid().toString();
            storage.edit().getUUID().put(UUID).apply();
        }
        return UUID;
    }

    // The raw JSON is only kept in preferences; use getBindings() instead.
    @Override
    public String getBindedCardsAsJsonArray() {
        return null;
    }

    // The raw JSON is only kept in preferences; use getSocialSharingBonusList() instead.
    @Override
    public String getSocialSharingBonus() {
        return null;
    }
}
