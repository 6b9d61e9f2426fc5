/*
 * Builds the PUT request that registers or updates this app instance with the server. Its JSON
 * body reports app, device, locale, location, SIM and granted-permission details. Push token,
 * referrer and install time come from an InstanceRequestData that is either built fresh or
 * restored from serialized JSON. The overridden methods supply the path, HTTP method, body and
 * response parser, and getPostData builds the body only once, caching the bytes in postData. When
 * debug mode is on and debug settings exist, each field may be replaced by a value from that
 * key-value storage, falling back to the collected value; otherwise only collected values are
 * sent.
 */
package ru.pelraro.libnotify.requests;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import dagger.Lazy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.libnotify.api.NotifyResourceParams;
import ru.pelraro.libnotify.requests.response.InstanceApiResponse;
import ru.pelraro.notify.core.accounts.SimCardData;
import ru.pelraro.notify.core.accounts.SimCardReader;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.gcm.GcmRegistrar;
import ru.pelraro.notify.core.requests.RequestSerializedData;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.InstanceConfig;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.LocationProvider;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.HttpConnection;
import ru.pelraro.notify.core.utils.Utils;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Instance api request
 */
public final class InstanceRequest extends NotifyApiRequestBase {

    /**
     * Application info
     */
    private final NotifyResourceParams appInfo;

    /**
     * Location provider
     */
    private final Lazy<LocationProvider> locationProvider;

    /**
     * Sim reader
     */
    private final Lazy<SimCardReader> simCardReader;

    /**
     * Api settings
     */
    private final NotificationPreferences apiSettings;

    /**
     * Post data for instance request
     */
    private byte[] postData;

    /**
     * Creates request from serialized request data
     * @param network network manager
     * @param appInfo application info
     * @param instanceData instance data
     * @param locationProvider location provider
     * @param simCardReader sim card reader
     * @param apiSettings api settings
     * @param appConfig main application config
     * @param requestData serialized request data
     */
    InstanceRequest(@NonNull NetworkManager network, @NonNull NotifyResourceParams appInfo, @NonNull InstanceData instanceData,
                    @NonNull Lazy<LocationProvider> locationProvider, @NonNull Lazy<SimCardReader> simCardReader,
                    @NonNull NotificationPreferences apiSettings,
                    @NonNull ApplicationModule.ApplicationStartConfig appConfig, @NonNull RequestSerializedData requestData) {
        // Restores the request from its saved JSON: JsonParser rebuilds InstanceRequestData, so
        // push token, referrer and install time keep the values recorded when the request was
        // serialized.
        super(instanceData, network, appConfig, JsonParser.fromJson(requestData.json, InstanceRequestData.class));

        // Collaborators are only stored here; the Lazy providers are not resolved, so the location
        // and SIM readers are touched only when getPostData builds the body.
        this.appInfo = appInfo;
        this.locationProvider = locationProvider;
        this.simCardReader = simCardReader;
        this.apiSettings = apiSettings;
    }

    /**
     * Creates new request
     * @param network network manager
     * @param appInfo application info
     * @param instanceData instance data
     * @param locationProvider location provider
     * @param simCardReader sim card reader
     * @param gcmRegistrar gcm registrar
     * @param apiSettings api settings
     * @param appConfig main application config
     */
    InstanceRequest(@NonNull NetworkManager network, @NonNull NotifyResourceParams appInfo, @NonNull InstanceData instanceData,
                    @NonNull Lazy<LocationProvider> locationProvider, @NonNull Lazy<SimCardReader> simCardReader,
                    @NonNull GcmRegistrar gcmRegistrar, @NonNull NotificationPreferences apiSettings,
                    @NonNull ApplicationModule.ApplicationStartConfig appConfig) {
        // A fresh request captures the top event count, the top event and the current registration
        // id at construction time, so later changes to them do not reach this request's data.
        super(instanceData, network, appConfig,
                new InstanceRequestData(apiSettings.getTopEventCount(), apiSettings.getTopEvent(), gcmRegistrar.getRegistrationId()));

        // Same assignments as the restoring constructor; in both paths postData stays null until
        // the body is first built.
        this.appInfo = appInfo;
        this.locationProvider = locationProvider;
        this.simCardReader = simCardReader;
        this.apiSettings = apiSettings;
    }

    @Override @NonNull
    protected final String getMethodName() {
        // The path is the literal instance segment plus the instance id, e.g. id abc123 gives
        // instance/abc123; Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, "%s/%s", "instance", instanceData.getId());
    }

    /**
     * Get push token
     * @return push token
     */
    @Nullable
    public final String getPushToken() {
        // Reads the token captured in the request data, which may be null when none was available.
        return ((InstanceRequestData) requestData).pushToken;
    }

    /**
     * Get referrer and timestamp
     * @return referrer and install timestamp, or null if both are missing
     */
    @Nullable
    public final Pair<String, Long> getReferrerAndTimestamp() {
        final InstanceRequestData requestData = (InstanceRequestData) this.requestData;
        // Null comes back only when both referrer and timestamp are null; if just one is present
        // the pair is still returned with the other element null, e.g. a referrer without a
        // timestamp gives (referrer, null).
        return ((requestData.installTimestamp == null) && (requestData.referrer == null))
                ? null : new Pair<>(requestData.referrer, requestData.installTimestamp);
    }

    @Override @NonNull
    public final String getApiNameForStatistics() {
        // The statistics name is fixed and, unlike getMethodName, carries no instance id.
        return "instance";
    }

    @Override @NonNull
    protected final HttpConnection.Method getHttpMethod() {
        return HttpConnection.Method.PUT;
    }

    @Override @NonNull
    protected final byte[] getPostData() throws ClientException {
        // The body is built once and cached, so later calls return the same bytes even if
        // settings, location or permissions have changed in the meantime.
        if (postData == null) {
            final InstanceRequestData requestData = (InstanceRequestData) this.requestData;
            final JSONObject json = new JSONObject();
            try {
                // Debug settings may be null even in debug mode; then hasDebugSettings is false
                // and the normal branch runs, but debug_mode is still sent.
                final KeyValueStorage debugSettings = this.appConfig.getDebugSettings();
                //
                // in debug mode values from debug settings override the collected ones
                //
                final boolean hasDebugSettings = appConfig.isDebugMode() && (debugSettings != null);
                if (appConfig.isDebugMode()) {
                    json.put("debug_mode", 1);
                }

                // Debug branch: each key first looks for an override of the given type in
                // debugSettings and falls back to the collected value; putRequiredWithDefault
                // throws IllegalArgumentException when neither exists, while putWithDefault just
                // skips the key.
                if (hasDebugSettings) {
                    final Pair<String, Long> topEvent = apiSettings.getTopEvent();
                    // Mirrors addRequiredFields but lets an override win; with no top event,
                    // last_user_id defaults to an empty string and last_user_login_time is not
                    // written at all, even if debugSettings holds one.
                    if (topEvent != null) {
                        putWithDefault(json, debugSettings, "last_user_id", String.class, topEvent.first);
                        putWithDefault(json, debugSettings, "last_user_login_time", Long.class, topEvent.second);
                    } else {
                        putWithDefault(json, debugSettings, "last_user_id", String.class, "");
                    }
                    // system_id is sent only when the device id tracking key is enabled, and in
                    // that case it is required.
                    if (apiSettings.isTrackedKey("notify_device_id_tracking")) {
                        putRequiredWithDefault(json, debugSettings, "system_id", String.class, instanceData.getStringProperty(InstanceConfig.PropertyType.SYSTEM_ID));
                    }
                    putRequiredWithDefault(json, debugSettings, "application", String.class, appInfo.getName());
                    putRequiredWithDefault(json, debugSettings, "os_version", String.class, instanceData.getStringProperty(InstanceConfig.PropertyType.OS_VERSION));
                    putRequiredWithDefault(json, debugSettings, "application_version", String.class, instanceData.getStringProperty(InstanceConfig.PropertyType.APP_VERSION));
                    putRequiredWithDefault(json, debugSettings, "language", String.class, instanceData.getCurrentLocale().getLanguage());
                    putRequiredWithDefault(json, debugSettings, "platform", String.class, "android");
                    // Referrer, install time and push token come from the request data, so they
                    // reflect the moment of construction or deserialization, not the moment of
                    // sending.
                    putWithDefault(json, debugSettings, "install_referrer", String.class, requestData.referrer);
                    putWithDefault(json, debugSettings, "install_time", Long.class, requestData.installTimestamp);
                    putWithDefault(json, debugSettings, "push_token", String.class, requestData.pushToken);
                    putWithDefault(json, debugSettings, "last_user_active_time", Long.class, apiSettings.getFirstSeenTime());
                    putWithDefault(json, debugSettings, "config_time", Long.class, apiSettings.getExpiryTime());
                    putWithDefault(json, debugSettings, "adv_id", String.class, instanceData.getStringProperty(InstanceConfig.PropertyType.ADVERTISING_ID));
                    putWithDefault(json, debugSettings, "device_core_count", Integer.class, instanceData.getIntProperty(InstanceConfig.PropertyType.CORE_COUNT));
                    putWithDefault(json, debugSettings, "device_ram_size", Integer.class, instanceData.getIntProperty(InstanceConfig.PropertyType.RAM_SIZE));
                    putWithDefault(json, debugSettings, "device_screen_width", Integer.class, instanceData.getIntProperty(InstanceConfig.PropertyType.SCREEN_WIDTH));
                    putWithDefault(json, debugSettings, "device_screen_height", Integer.class, instanceData.getIntProperty(InstanceConfig.PropertyType.SCREEN_HEIGHT));
                    // The network name is gated by the same tracking key as system_id.
                    if (apiSettings.isTrackedKey("notify_device_id_tracking")) {
                        putWithDefault(json, debugSettings, "wifi", String.class, network.getNetworkName());
                    }
                    putRequiredWithDefault(json, debugSettings, "device_type", String.class, instanceData.getStringProperty(InstanceConfig.PropertyType.DEVICE_TYPE));
                    // The SDK version is a fixed literal, identical in both branches, so it is
                    // only replaced when an override is stored.
                    putRequiredWithDefault(json, debugSettings, "notify_sdk_version", String.class, "0.1.185-firebase-support-notify-support-v128-sdk-26");
                    putRequiredWithDefault(json, debugSettings, "device_model", String.class, instanceData.getStringProperty(InstanceConfig.PropertyType.DEVICE_NAME));
                    putRequiredWithDefault(json, debugSettings, "device_vendor", String.class, instanceData.getStringProperty(InstanceConfig.PropertyType.DEVICE_VENDOR));
                    putRequiredWithDefault(json, debugSettings, "timezone", String.class, instanceData.getStringProperty(InstanceConfig.PropertyType.TIME_ZONE));
                    putRequiredWithDefault(json, debugSettings, "locale", String.class, Utils.getLocaleUnixId(instanceData.getCurrentLocale()));

                    String latitude = debugSettings.getValue("latitude");
                    String longitude = debugSettings.getValue("longitude");
                    String accuracy = debugSettings.getValue("accuracy");
                    // The location override applies only when latitude, longitude and accuracy are
                    // all non-empty. If any one is missing, e.g. latitude and longitude set but
                    // accuracy empty, all three stored values are ignored and the last known
                    // location is used.
                    if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(accuracy)) {
                        // The lazy provider is resolved only here; a null last location leaves all
                        // three keys out of the body.
                        final Location lastLocation = locationProvider.get().getLastLocation();
                        if (lastLocation != null) {
                            final Double latitudeValue = lastLocation.getLatitude();
                            if (latitudeValue != null) {
                                json.put("latitude", latitudeValue);
                            }
                            final Double longitudeValue = lastLocation.getLongitude();
                            if (longitudeValue != null) {
                                json.put("longitude", longitudeValue);
                            }
                            final Float accuracyValue = lastLocation.getAccuracy();
                            if (accuracyValue != null) {
                                json.put("accuracy", accuracyValue);
                            }
                        }
                    } else {
                        // Overrides are written as the stored strings, not converted to numbers as
                        // the collected values are.
                        putIfNotNull(json, "latitude", latitude);
                        putIfNotNull(json, "longitude", longitude);
                        putIfNotNull(json, "accuracy", accuracy);
                    }

                    final NotificationPreferences apiSettings = this.apiSettings;
                    String operatorName = debugSettings.getValue("sim_operator_name");
                    String mobCountryCode = debugSettings.getValue("cellular_network_operator");
                    String simCountryCode = debugSettings.getValue("sim_country_code");
                    // SIM overrides follow the same all-three rule. The fallback reads the real
                    // SIM only with the tracking key enabled, whereas the override path below
                    // writes its values without checking that key.
                    if (TextUtils.isEmpty(operatorName) || TextUtils.isEmpty(simCountryCode) || TextUtils.isEmpty(mobCountryCode)) {
                        if (apiSettings.isTrackedKey("notify_device_id_tracking")) {
                            final SimCardData simCardData = simCardReader.get().getSimCardData();
                            // SIM data is used only when present and not empty; each value is
                            // added on its own, so a missing operator name still lets the country
                            // codes through.
                            if ((simCardData != null) && !simCardData.isEmpty()) {
                                final String simOperatorName = simCardData.getData(SimCardData.SimDataType.SIM_OPERATOR_NAMES);
                                if (simOperatorName != null) {
                                    json.put("sim_operator_name", simOperatorName);
                                }
                                final String simCountryCodeValue = simCardData.getData(SimCardData.SimDataType.SIM_ISO_COUNTRY_CODES);
                                if (simCountryCodeValue != null) {
                                    json.put("sim_country_code", simCountryCodeValue);
                                }
                                final String networkOperatorName = simCardData.getData(SimCardData.SimDataType.NETWORK_OPERATOR_NAMES);
                                if (networkOperatorName != null) {
                                    json.put("cellular_network_operator", networkOperatorName);
                                }
                            }
                        }
                    } else {
                        if (mobCountryCode != null) {
                            json.put("cellular_network_operator", mobCountryCode);
                        }
                        putIfNotNull(json, "sim_operator_name", operatorName);
                        putIfNotNull(json, "sim_country_code", simCountryCode);
                    }

                    // Permissions come from a comma-separated override, or from the granted
                    // runtime permissions when none is stored.
                    addPermissionsFromStorage(json, debugSettings);
                } else {
                    // Normal branch: only collected values are used; optional keys are skipped
                    // when null through putIfNotNull, and the keys written with putRequired are
                    // the ones the debug branch treats as required.
                    addRequiredFields(json, instanceData, apiSettings, appInfo);
                    putIfNotNull(json, "install_referrer", requestData.referrer);
                    putIfNotNull(json, "install_time", requestData.installTimestamp);
                    putIfNotNull(json, "push_token", requestData.pushToken);
                    putIfNotNull(json,"last_user_active_time", apiSettings.getFirstSeenTime());
                    putIfNotNull(json,"config_time", apiSettings.getExpiryTime());
                    putIfNotNull(json,"adv_id", instanceData.getStringProperty(InstanceConfig.PropertyType.ADVERTISING_ID));
                    putIfNotNull(json,"device_core_count", instanceData.getIntProperty(InstanceConfig.PropertyType.CORE_COUNT));
                    putIfNotNull(json,"device_ram_size", instanceData.getIntProperty(InstanceConfig.PropertyType.RAM_SIZE));
                    putIfNotNull(json,"device_screen_width", instanceData.getIntProperty(InstanceConfig.PropertyType.SCREEN_WIDTH));
                    putIfNotNull(json,"device_screen_height", instanceData.getIntProperty(InstanceConfig.PropertyType.SCREEN_HEIGHT));
                    if (apiSettings.isTrackedKey("notify_device_id_tracking")) {
                        putIfNotNull(json, "wifi", network.getNetworkName());
                    }
                    putRequired(json,"device_type", instanceData.getStringProperty(InstanceConfig.PropertyType.DEVICE_TYPE));
                    putRequired(json,"notify_sdk_version", "0.1.185-firebase-support-notify-support-v128-sdk-26");
                    putRequired(json,"device_model", instanceData.getStringProperty(InstanceConfig.PropertyType.DEVICE_NAME));
                    putRequired(json,"device_vendor", instanceData.getStringProperty(InstanceConfig.PropertyType.DEVICE_VENDOR));
                    putRequired(json,"timezone", instanceData.getStringProperty(InstanceConfig.PropertyType.TIME_ZONE));
                    putRequired(json,"locale", Utils.getLocaleUnixId(instanceData.getCurrentLocale()));
                    // Location, SIM and permissions are added by the helpers below; the debug
                    // branch inlines the same location and SIM logic and reuses addPermissions for
                    // its fallback.
                    addLocation(json);
                    addSimCardInfo(json, apiSettings);
                    addPermissions(json);
                }
                // The body is encoded as UTF-8 and cached only after every step succeeds, so an
                // exception above leaves postData null and the next call rebuilds the body from
                // scratch.
                postData = json.toString().getBytes("UTF-8");
            } catch (final JSONException e) {
                // A JSON failure is wrapped together with the original exception, while an
                // encoding failure keeps only its text and is tagged with the default client
                // reason.
                throw new ClientException(e);
            } catch (final UnsupportedEncodingException e) {
                throw new ClientException(e.toString(), ClientException.ClientReason.DEFAULT);
            }
        }
        return postData;
    }

    @Override @NonNull
    protected final ResponseBase parseJsonAnswer(@NonNull String json) {
        // The response JSON maps to InstanceApiResponse and is returned as the base ResponseBase
        // type.
        return JsonParser.fromJson(json, InstanceApiResponse.class);
    }

    /**
     * Read a value of the given type from debug settings
     * @param debugSettings debug settings
     * @param key value key
     * @param type value type
     * @return stored value or null
     */
    @Nullable
    private static Object getDebugValue(@NonNull KeyValueStorage debugSettings, @NonNull String key, @NonNull Class<?> type) {
        // Dispatches on the exact class object; any type other than String, Long or Integer yields
        // null, which the callers treat as no override. The Long and Integer lookups pass null as
        // the default, so a missing key also yields null.
        if (type == String.class) {
            return debugSettings.getValue(key);
        }
        if (type == Long.class) {
            return debugSettings.getLongValue(key, null);
        }
        if (type == Integer.class) {
            return debugSettings.getIntegerValue(key, null);
        }
        return null;
    }

    /**
     * Put value from debug settings, or default value if it is missing; nothing is put if both are null
     * @param json json object
     * @param debugSettings debug settings
     * @param key value key
     * @param type value type
     * @param defaultValue default value
     * @throws JSONException problems with json
     */
    private static void putWithDefault(@NonNull JSONObject json, @NonNull KeyValueStorage debugSettings, @NonNull String key,
                                       @NonNull Class<?> type, @Nullable Object defaultValue) throws JSONException {
        // Example: for install_time, a stored long override of 5 writes 5; with no override and a
        // null install timestamp, nothing is written.
        final Object debugValue = getDebugValue(debugSettings, key, type);
        if (debugValue != null) {
            json.put(key, debugValue);
        } else if (defaultValue != null) {
            json.put(key, defaultValue);
        }
    }

    /**
     * Put value from debug settings, or default value if it is missing; fails if both are null
     * @param json json object
     * @param debugSettings debug settings
     * @param key value key
     * @param type value type
     * @param defaultValue default value
     * @throws JSONException problems with json
     */
    private static void putRequiredWithDefault(@NonNull JSONObject json, @NonNull KeyValueStorage debugSettings, @NonNull String key,
                                               @NonNull Class<?> type, @Nullable Object defaultValue) throws JSONException {
        final Object debugValue = getDebugValue(debugSettings, key, type);
        // An override wins even when the default is null, so the exception is raised only when
        // both are missing.
        if (debugValue != null) {
            json.put(key, debugValue);
            return;
        }
        if (defaultValue == null) {
            // The key is logged before throwing because the exception message does not name it.
            FileLog.e("NotifyApiRequestBase", String.format(Locale.US, "Argument %s can't be null", key));
            throw new IllegalArgumentException("Argument can't be null");
        }
        json.put(key, defaultValue);
    }

    /**
     * Add required field
     * @param json json object
     * @param instanceData instance data
     * @param apiSettings api settings
     * @param appInfo application info
     * @throws JSONException problems with json
     */
    private static void addRequiredFields(@NonNull JSONObject json, @NonNull InstanceData instanceData,
                                          @NonNull NotificationPreferences apiSettings, @NonNull NotifyResourceParams appInfo) throws JSONException {
        // Each half of the top event is written only when non-null; with no top event at all,
        // last_user_id is sent as an empty string and no login time key is written.
        final Pair<String, Long> topEvent = apiSettings.getTopEvent();
        if (topEvent != null) {
            if (topEvent.first != null) {
                json.put("last_user_id", topEvent.first);
            }
            if (topEvent.second != null) {
                json.put("last_user_login_time", topEvent.second);
            }
        } else {
            json.put("last_user_id", "");
        }

        // system_id is required only while device id tracking is enabled and is omitted otherwise.
        if (apiSettings.isTrackedKey("notify_device_id_tracking")) {
            putRequired(json, "system_id", instanceData.getStringProperty(InstanceConfig.PropertyType.SYSTEM_ID));
        }
        putRequired(json, "application", appInfo.getName());
        putRequired(json, "os_version", instanceData.getStringProperty(InstanceConfig.PropertyType.OS_VERSION));
        putRequired(json, "application_version", instanceData.getStringProperty(InstanceConfig.PropertyType.APP_VERSION));
        putRequired(json, "language", instanceData.getCurrentLocale().getLanguage());
        // platform is a constant, so it is written directly rather than through putRequired.
        json.put("platform", "android");
    }

    /**
     * Add permissions from debug settings, or granted permissions if none are stored
     * @param json json object
     * @param debugSettings debug settings
     * @throws JSONException problems with json
     */
    private void addPermissionsFromStorage(@NonNull JSONObject json, @NonNull KeyValueStorage debugSettings) throws JSONException {
        String permissions = debugSettings.getValue("has_permissions");
        if (TextUtils.isEmpty(permissions)) {
            addPermissions(json);
        } else {
            // Example: camera,sms gives the array [camera, sms]. Entries are not trimmed, so
            // camera, sms keeps a leading space on the second entry.
            final String[] strings = permissions.split(",");
            // A value made only of commas splits into zero elements, because trailing empty
            // strings are dropped, and that case throws IllegalArgumentException.
            if (strings.length != 0) {
                final JSONArray uris = new JSONArray();
                for (final String perm : strings) {
                    uris.put(perm);
                }
                json.put("has_permissions", uris);
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Add location
     * @param json json object
     * @throws JSONException problems with json
     */
    private void addLocation(@NonNull JSONObject json) throws JSONException {
        // Resolves the lazy provider on each call; a null last location writes none of the three
        // keys, otherwise the values go in as numbers.
        final Location lastLocation = locationProvider.get().getLastLocation();
        if (lastLocation != null) {
            final Double latitudeValue = lastLocation.getLatitude();
            if (latitudeValue != null) {
                json.put("latitude", latitudeValue);
            }
            final Double longitudeValue = lastLocation.getLongitude();
            if (longitudeValue != null) {
                json.put("longitude", longitudeValue);
            }
            final Float accuracyValue = lastLocation.getAccuracy();
            if (accuracyValue != null) {
                json.put("accuracy", accuracyValue);
            }
        }
    }

    /**
     * Add sim card info
     * @param json json object
     * @param apiSettings api settings
     * @throws JSONException problems with json
     */
    private void addSimCardInfo(@NonNull JSONObject json, @NonNull NotificationPreferences apiSettings) throws JSONException {
        // SIM details are collected only with device id tracking enabled and non-empty SIM data,
        // and each of the three values is added on its own when non-null.
        if (apiSettings.isTrackedKey("notify_device_id_tracking")) {
            final SimCardData simCardData = simCardReader.get().getSimCardData();
            if ((simCardData != null) && !simCardData.isEmpty()) {
                final String operatorName = simCardData.getData(SimCardData.SimDataType.SIM_OPERATOR_NAMES);
                if (operatorName != null) {
                    json.put("sim_operator_name", operatorName);
                }
                final String countryCode = simCardData.getData(SimCardData.SimDataType.SIM_ISO_COUNTRY_CODES);
                if (countryCode != null) {
                    json.put("sim_country_code", countryCode);
                }
                // The NETWORK_OPERATOR_NAMES value is written under cellular_network_operator, the
                // same key the debug override uses.
                final String mobCountryCode = simCardData.getData(SimCardData.SimDataType.NETWORK_OPERATOR_NAMES);
                if (mobCountryCode != null) {
                    json.put("cellular_network_operator", mobCountryCode);
                }
            }
        }
    }

    /**
     * Add permission
     * @param json json object
     * @throws JSONException problems with json
     */
    private void addPermissions(@NonNull JSONObject json) throws JSONException {
        // The list is created only when the first group is found granted, so with nothing granted
        // permissions stays null and no has_permissions key is written, not even an empty array.
        ArrayList<String> permissions = null;
        // A group counts as granted if any one of its listed permissions is held, e.g. holding
        // only WRITE_CALENDAR still adds calendar.
        if (Utils.hasSelfPermission(context, "android.permission.READ_CALENDAR") || Utils.hasSelfPermission(context, "android.permission.WRITE_CALENDAR")) {
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
            permissions.add("calendar");
        }
        if (Utils.hasSelfPermission(context, "android.permission.CAMERA")) {
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
            permissions.add("camera");
        }
        if (Utils.hasSelfPermission(context, "android.permission.READ_CONTACTS") || Utils.hasSelfPermission(context, "android.permission.WRITE_CONTACTS")) {
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
            permissions.add("contacts");
        }
        if (Utils.hasSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") || Utils.hasSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
            permissions.add("location");
        }
        if (Utils.hasSelfPermission(context, "android.permission.RECORD_AUDIO")) {
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
            permissions.add("microphone");
        }
        if (Utils.hasSelfPermission(context, "android.permission.CALL_PHONE") || Utils.hasSelfPermission(context, "android.permission.READ_PHONE_STATE")) {
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
            permissions.add("phone");
        }
        if (Utils.hasSelfPermission(context, "android.permission.READ_SMS") || Utils.hasSelfPermission(context, "android.permission.RECEIVE_SMS")) {
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
            permissions.add("sms");
        }
        if (Utils.hasSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") || Utils.hasSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (permissions == null) {
                permissions = new ArrayList<>();
            }
            permissions.add("storage");
        }
        // Groups appear in a fixed order (calendar, camera, contacts, location, microphone, phone,
        // sms, storage), each at most once.
        if (permissions != null) {
            final JSONArray uris = new JSONArray();
            for (final String perm : permissions) {
                uris.put(perm);
            }
            json.put("has_permissions", uris);
        }
    }
}
