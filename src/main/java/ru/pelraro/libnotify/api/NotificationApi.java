package ru.pelraro.libnotify.api;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Entry point for reporting user data and events; the instance comes from
 * NotificationFactory.get().
 */
public interface NotificationApi {

    // top-level updates

    /**
     * Reports user id
     * @param userId new user id
     */
    void setUserId(String userId, boolean replace);

    /**
     * Allows or disallows use of the device id
     * @param allow allow to use device id
     */
    void allowDeviceIdTracking(boolean allow, boolean replace);

    // custom data updates

    /**
     * Update device property
     * @param key property name
     * @param value property value
     */
    void setProperty(String key, Object value);

    /**
     * Update multiple device properties
     * @param keyValues map of property names and property values
     */
    void setPropertyBatch(Map<String, Object> keyValues);

    /**
     * Update multidimensional device property with string values
     * @param name property name
     * @param keyValues string values of the property
     */
    void setPropertyParams(String name, Map<String, String> keyValues);

    /**
     * Update multidimensional device property with object values
     * @param name property name
     * @param keyValues object values of the property
     */
    void setPropertyObjects(String name, Map<String, Object> keyValues);

    // event collection

    /**
     * Collects an event with the given value
     */
    void collectEvent(String key, Object value);

    /**
     * Collects an event by key only
     */
    void collectEvent(String key);

    /**
     * Collects an event with a bundle value
     */
    void collectEvent(String key, Bundle value);

    /**
     * Collects an event with the given value and merge mode
     */
    void collectEvent(String key, Object value, boolean merge);

    /**
     * Collects an event by key only with the given merge mode
     */
    void collectEvent(String key, boolean merge);

    /**
     * Collects an event with a bundle value and the given merge mode
     */
    void collectEvent(String key, Bundle value, boolean merge);

    /**
     * Collects multiple events
     */
    void collectEventBatch(Map<String, Object> keyValues);

    /**
     * Collects multiple events with the given merge mode
     */
    void collectEventBatch(Map<String, Object> keyValues, boolean merge);

    /**
     * Collects a multidimensional event with string values
     */
    void collectEventParams(String name, Map<String, String> keyValues);

    /**
     * Collects a multidimensional event with string values and the given merge mode
     */
    void collectEventParams(String name, Map<String, String> keyValues, boolean merge);

    /**
     * Collects a multidimensional event with object values
     */
    void collectEventObjects(String name, Map<String, Object> keyValues);

    /**
     * Collects a multidimensional event with object values and the given merge mode
     */
    void collectEventObjects(String name, Map<String, Object> keyValues, boolean merge);

    // data sending

    /**
     * Return push token asynchronously
     * @param pushTokenListener pending callback to obtain push token
     */
    void getPushToken(PushTokenListener pushTokenListener);

    /**
     * Queries stored events and returns them asynchronously
     * @param storedEventListener pending callback to obtain events
     */
    void queryStoredEvents(StoredEventListener storedEventListener);

    // services

    /**
     * Obtain identifier of this instance
     * @return instance id
     */
    String getInstanceId();

    /**
     * Callback to obtain push token
     */
    interface PushTokenListener {
        /**
         * Called with the push token
         * @param pushToken push token
         */
        void onReceived(String pushToken);
    }

    /**
     * Callback to obtain saved event data
     */
    interface StoredEventListener {

        /**
         * Bundle keys used in each event passed to onReceived, one bundle per stored event.
         */
        String COUNT = "count";
        /**
         * Key for the time the stored event was recorded.
         */
        String TIMESTAMP = "timestamp";
        /**
         * Key for the event name given to collectEvent.
         */
        String KEY = "key";
        /**
         * Key for the collected event value.
         */
        String VALUE = "value";
        /**
         * Key for the smallest collected value of the event.
         */
        String MIN = "min";
        /**
         * Key for the largest collected value of the event.
         */
        String MAX = "max";
        /**
         * Key for the sum of the collected values of the event.
         */
        String SUM = "sum";

        /**
         * Called with the stored events, each one packed into a bundle
         * @param events list of stored events
         */
        void onReceived(List<Bundle> events);
    }
}
