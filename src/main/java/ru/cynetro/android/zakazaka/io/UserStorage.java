/*
 * Declares each preference key for UserInfo together with its default. The shared-preferences
 * library turns this interface into UserStorage_, whose accessors UserInfo uses to get and put
 * each value. UNIQUE scope keeps one preferences file for the whole app.
 */
package ru.cynetro.android.zakazaka.io;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
interface UserStorage {

    @DefaultString(UserInfo.SORT_DEFAULT)
    String getSort();

    /**
     * Stored as "latitude, longitude" text, the form getCoordLatLng splits at the comma.
     */
    @DefaultString("55.7449062, 48.747420")
    String getCoord();

    @DefaultBoolean(true)
    boolean isFirstStart();

    String getDeviceId();

    String getPhoneNumber();

    String getUserName();

    @DefaultBoolean(true)
    boolean isOnPushNotification();

    String getUserEMail();
    String getUserAvatar();
    @DefaultString("")String getUserBadgeCode();
    @DefaultInt(0)int getUserHaveBonus();
    @DefaultBoolean(false)boolean isLogin();

    @DefaultString("") String getDomain();
    @DefaultString("") String getUserCity();
    @DefaultString("") String getUserStreet();
    @DefaultString("") String getUserHouse();
    @DefaultString("") String getUserHousing();
    @DefaultString("") String getUserStructure();
    @DefaultString("") String getUserHouseroom();

    @DefaultInt(0) int getBeenComments();

    /**
     * Holds JSON array text that UserInfo.init parses into a list; getSocialSharingBonus below is
     * stored the same way.
     */
    @DefaultString("") String getBindedCardsAsJsonArray();

    @DefaultBoolean(false) boolean isNeedUpdateAfterRestrauntGeolocation();
    /**
     * This default gives saveShowGeolocationItem a non-null state to compare on a fresh install.
     */
    @DefaultString(UserInfo.GEOLOCATION_ITEM_STATE_GPS_OFF) String getShowGeolocationItem();

    @DefaultString("") String getFireBasePushToken();

    @DefaultLong(0) long getLastRateTime();

    @DefaultString("") String getSocialSharingBonus();

    @DefaultBoolean(false) boolean isReadAgreement();

    /**
     * Stays empty until UserInfo.getUUID creates and stores an id.
     */
    @DefaultString("") String getUUID();
}
