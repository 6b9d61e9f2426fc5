/*
 * Builds and sends the upload of stored events. getPostData loads events through the
 * ApiEventPlugin, groups them with EventFilter, and wraps the groups with user and device fields
 * into a JSON body. It then cuts the requested event count until the UTF-8 body is smaller than
 * MAX_JSON_PART_SIZE. The body that fits and the grouped events are cached in preparedJson and
 * pendingEvents, so a later call whose loader hands back that same list object gets the same
 * bytes. execute turns an EmptyEventsException into an empty response, and parseJsonAnswer is the
 * only place in this class that assigns sentEvents, copying pendingEvents there when the answer is
 * ok.
 */
package ru.pelraro.libnotify.requests;

import android.text.TextUtils;

import androidx.core.util.Pair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.libnotify.api.ApiEventPlugin;
import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.libnotify.api.NotifyResourceParams;
import ru.pelraro.libnotify.requests.response.EventsApiResponse;
import ru.pelraro.libnotify.storage.events.Event;
import ru.pelraro.libnotify.storage.events.EventFilter;
import ru.pelraro.libnotify.storage.events.EventFilter.EventGroup;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.InstanceConfig;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.ServerException;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Request uploading collected events.
 */
public final class EventsApiRequest extends NotifyApiRequestBase {

    private static final String TAG = "EventsApiRequest";

    /**
     * Byte limit for the encoded body, checked with a strict less-than, so a body of exactly
     * 500000 bytes still counts as too large.
     */
    static final int MAX_JSON_PART_SIZE = 500000;
    /**
     * Floor for how many events are first asked of the loader; a larger configured send count
     * raises it, a smaller one is ignored.
     */
    private static final int MAX_SEND_COUNT = 500;
    /**
     * Floor for the per-group split count handed to EventFilter, raised in the same way by a
     * larger send count.
     */
    private static final int MIN_SEND_COUNT = 200;

    private final NotifyResourceParams application;
    private final NotificationPreferences requestSettings;

    /**
     * Events the filter placed into the last built body, kept with preparedJson so that a retry
     * handed the same list back can reuse the bytes.
     */
    private List<Event> pendingEvents;
    /**
     * Null until a body fits, and reset together with pendingEvents before every rebuild, so the
     * pair always describes the same build.
     */
    private byte[] preparedJson;
    private final ApiEventPlugin eventsSelector;

    /**
     * Volatile, so a thread reading it sees the latest list reference assigned after an ok answer;
     * it is null until then.
     */
    public volatile List<Event> sentEvents;

    EventsApiRequest(final InstanceData instanceData, final NetworkManager networkManager,
                     final NotifyResourceParams application, final ApplicationModule.ApplicationStartConfig config,
                     final NotificationPreferences requestSettings, final ApiEventPlugin eventsSelector) {
        // The method path is built in getMethodName from the instance id, not from this constant
        // request data.
        super(instanceData, networkManager, config, new ConstantRequestData("events", null));
        this.application = application;
        this.requestSettings = requestSettings;
        this.eventsSelector = eventsSelector;
    }

    /**
     * getPostData throws EmptyEventsException when the loader returns no events, and that case
     * becomes a response from EventsApiResponse.forRequest instead of an error. Any other
     * ClientException still propagates.
     */
    private EventsApiResponse executeOrEmpty() throws IOException, NoSuchAlgorithmException, ClientException, ServerException {
        try {
            return (EventsApiResponse) super.execute();
        } catch (EmptyEventsException e) {
            return EventsApiResponse.forRequest(this);
        }
    }

    /**
     * Appends a "groups" array to json with one object per EventGroup. Each object holds the
     * session ids from the group's tags, their count, the from/to interval, and one entry per
     * event.
     */
    private static void addGroups(final JSONObject json, final Collection<EventGroup> groups) throws JSONException {
        final JSONArray jsonGroups = new JSONArray();
        // The array is put before it is filled; org.json keeps the reference, so the objects added
        // below still end up in json.
        json.put("groups", jsonGroups);

        for (EventGroup group : groups) {
            final JSONObject jsonGroup = new JSONObject();
            jsonGroups.put(jsonGroup);

            final JSONArray jsonSessions = new JSONArray();
            for (String sessionId : group.tags.values()) {
                jsonSessions.put(sessionId);
            }
            jsonGroup.put("sessions", jsonSessions);
            jsonGroup.put("session_count", group.tags.size());

            final JSONObject jsonInterval = new JSONObject();
            jsonGroup.put("interval", jsonInterval);
            jsonInterval.put("from", group.startTime);
            jsonInterval.put("to", group.endTime);

            final JSONArray jsonEvents = new JSONArray();
            jsonGroup.put("events", jsonEvents);

            for (Event event : group.events) {
                final JSONObject jsonEvent = new JSONObject();
                jsonEvents.put(jsonEvent);
                jsonEvent.put("name", event.key);

                if (event.value != null) {
                    jsonEvent.put("value", event.value);
                }

                // The two flag bits pick the labels independently, so one event can be, for
                // example, "internal" with storage "property".
                jsonEvent.put("type", Event.isBitOneSet(event.flags) ? "internal" : "user");
                jsonEvent.put("storage", Event.isBitTwoSet(event.flags) ? "property" : "event");

                // A timestamp of zero or less is treated as absent, so no "last_ts" key is
                // written.
                if (event.timestamp > 0) {
                    jsonEvent.put("last_ts", event.timestamp);
                }

                // "count" is always written, unlike sum, max and min, which appear only when
                // non-null.
                jsonEvent.put("count", event.count);

                if (event.sumValue != null) {
                    jsonEvent.put("sum", event.sumValue);
                }
                if (event.maxValue != null) {
                    jsonEvent.put("max", event.maxValue);
                }
                if (event.minValue != null) {
                    jsonEvent.put("min", event.minValue);
                }

                if (!TextUtils.isEmpty(event.sessionId)) {
                    jsonEvent.put("last_session", event.sessionId);
                }

                final String metadata = event.metadata;
                if (!TextUtils.isEmpty(metadata)) {
                    // Metadata that parses as a JSON object is nested as an object; any other text
                    // falls back to being sent as a plain string, so bad metadata never fails the
                    // build.
                    try {
                        jsonEvent.put("metadata", new JSONObject(metadata));
                    } catch (JSONException e) {
                        jsonEvent.put("metadata", metadata);
                    }
                }
            }
        }
    }

    @Override
    public ResponseBase execute() throws IOException, NoSuchAlgorithmException, ClientException, ServerException {
        // Overridden only to route through executeOrEmpty so that an empty event store is not
        // reported as a failure.
        return executeOrEmpty();
    }

    @Override
    public String getApiNameForStatistics() {
        return "events";
    }

    @Override
    protected String getMethodName() {
        // Yields "instance/<instance id>/events", with the id read on each call.
        return String.format("%s/%s/%s", "instance", instanceData.getId(), "events");
    }

    @Override
    protected byte[] getPostData() throws ClientException {
        Pair<String, Long> lastUserEvent = null;
        JSONObject json;
        byte[] bytes;

        // An optional send count from settings; null means the built-in floors are used.
        final Integer sendCount = requestSettings.getSendCount();
        // Worked example: a null send count gives 500, 300 also gives 500, and 800 gives 800.
        int eventsToRequest = sendCount == null ? MAX_SEND_COUNT : Math.max(MAX_SEND_COUNT, sendCount);
        // The previous pendingEvents is passed along; if the loader returns that very object, the
        // identity check below reuses the cached bytes.
        List<Event> events = eventsSelector.loadItems(eventsToRequest, pendingEvents);
        if (events.isEmpty()) {
            FileLog.d(TAG, "There are no available events for upload");
            throw new EmptyEventsException();
        }

        // The comparison is by reference, not by content, so an equal but new list always causes a
        // rebuild.
        if (events == pendingEvents && preparedJson != null) {
            FileLog.v(TAG, "Use already prepared json (events (size: %d) are equal)", pendingEvents.size());
            return preparedJson;
        }

        // The cache is cleared before rebuilding so that an exception during the build cannot
        // leave old bytes paired with events from an earlier call.
        pendingEvents = null;
        preparedJson = null;

        // Worked example: a null send count or 150 gives 200, and 300 gives 300. This value stays
        // the same across the size-adjust rounds below.
        int requestSplitEventsCount = sendCount == null ? MIN_SEND_COUNT : Math.max(MIN_SEND_COUNT, sendCount);
        boolean useAggregation = requestSettings.isTrackedKey("notify_use_aggregation");
        final Long splitInterval = requestSettings.getLastSendTime();

        // Each round builds a full body from the current events. The loop ends by break once a
        // body fits, or by an exception; the counter only limits how many shrink rounds may
        // happen.
        for (int uploadDataSizeAdjustRetries = 100; ; ) {
            FileLog.v(TAG, "Query events params (to request: %d, to upload: %d, split: %s, aggregation: %s)",
                    eventsToRequest, requestSplitEventsCount, splitInterval, useAggregation);
            final List<Event> passedEvents = new LinkedList<Event>();
            // passedEvents gathers the events EventFilter placed into a group; they are kept as
            // pendingEvents once a body fits.
            final Collection<EventGroup> groups = EventFilter.filterEvents(events, passedEvents, new LinkedList<Event>(),
                    splitInterval, requestSplitEventsCount, useAggregation);

            // An empty grouping throws IllegalArgumentException rather than EmptyEventsException,
            // so executeOrEmpty does not turn it into an empty response.
            if (groups.isEmpty()) {
                throw new IllegalArgumentException("Groups can't be empty");
            }

            try {
                json = new JSONObject();

                final KeyValueStorage debugSettings = appConfig.getDebugSettings();
                // Debug overrides apply only when debug mode is on and debug settings exist;
                // otherwise the plain branch below builds the fields.
                final boolean debug = appConfig.isDebugMode() && debugSettings != null;

                if (debug) {
                    // Last user id and last user login time, debug settings take precedence
                    lastUserEvent = requestSettings.getTopEvent();
                    // With a top event, each debug value wins over the event's part; when both are
                    // null, that key is left out entirely.
                    if (lastUserEvent != null) {
                        final String debugUserId = debugSettings.getValue("last_user_id");
                        if (debugUserId != null) {
                            json.put("last_user_id", debugUserId);
                        } else if (lastUserEvent.first != null) {
                            json.put("last_user_id", lastUserEvent.first);
                        }
                        final Long debugLoginTime = debugSettings.getLongValue("last_user_login_time", null);
                        if (debugLoginTime != null) {
                            json.put("last_user_login_time", debugLoginTime);
                        } else if (lastUserEvent.second != null) {
                            json.put("last_user_login_time", lastUserEvent.second);
                        }
                    } else {
                        // Without a top event, "last_user_id" is still written, as the debug value
                        // or an empty string.
                        final String debugUserId = debugSettings.getValue("last_user_id");
                        json.put("last_user_id", debugUserId == null ? "" : debugUserId);
                    }

                    // System id
                    if (requestSettings.isTrackedKey("notify_device_id_tracking")) {
                        final String defaultValue = instanceData.getStringProperty(InstanceConfig.PropertyType.SYSTEM_ID);
                        final String debugValue = debugSettings.getValue("system_id");
                        final String systemId = debugValue != null ? debugValue : defaultValue;
                        // Every required field follows this pattern: log the missing name, then
                        // throw IllegalArgumentException, which is not wrapped into
                        // ClientException.
                        if (systemId == null) {
                            FileLog.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "system_id"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }
                        json.put("system_id", systemId);
                    }

                    // Application
                    final String defaultName = application.getName();
                    final String debugName = debugSettings.getValue("application");
                    final String name = debugName != null ? debugName : defaultName;
                    if (name == null) {
                        FileLog.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "application"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("application", name);

                    // Os version
                    final String defaultVersion = instanceData.getStringProperty(InstanceConfig.PropertyType.OS_VERSION);
                    final String debugVersion = debugSettings.getValue("os_version");
                    final String osVersion = debugVersion != null ? debugVersion : defaultVersion;
                    if (osVersion == null) {
                        FileLog.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "os_version"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("os_version", osVersion);

                    // Application version
                    final String defaultAppVersion = instanceData.getStringProperty(InstanceConfig.PropertyType.APP_VERSION);
                    final String debugAppVersion = debugSettings.getValue("application_version");
                    final String appVersion = debugAppVersion != null ? debugAppVersion : defaultAppVersion;
                    if (appVersion == null) {
                        FileLog.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "application_version"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("application_version", appVersion);

                    // Language
                    final String defaultLanguage = instanceData.getCurrentLocale().getLanguage();
                    final String debugLanguage = debugSettings.getValue("language");
                    final String language = debugLanguage != null ? debugLanguage : defaultLanguage;
                    if (language == null) {
                        FileLog.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "language"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("language", language);

                    // Platform
                    final String debugPlatform = debugSettings.getValue("platform");
                    // Unlike the required fields, the platform falls back to "android" instead of
                    // failing when no debug value is set.
                    json.put("platform", debugPlatform == null ? "android" : debugPlatform);
                } else {
                    // Last user id and last user login time
                    lastUserEvent = requestSettings.getTopEvent();
                    if (lastUserEvent != null) {
                        if (lastUserEvent.first != null) {
                            json.put("last_user_id", lastUserEvent.first);
                        }
                        if (lastUserEvent.second != null) {
                            json.put("last_user_login_time", lastUserEvent.second);
                        }
                    } else {
                        // As in the debug branch, a missing top event still sends an empty user
                        // id, so the key is always present in that case.
                        json.put("last_user_id", "");
                    }

                    // System id
                    if (requestSettings.isTrackedKey("notify_device_id_tracking")) {
                        final String string = instanceData.getStringProperty(InstanceConfig.PropertyType.SYSTEM_ID);
                        if (string == null) {
                            FileLog.e("NotifyApiRequestBase",
                                    String.format(Locale.US, "Argument %s can't be null", "system_id"));
                            throw new IllegalArgumentException("Argument can't be null");
                        }

                        json.put("system_id", string);
                    }

                    // Application
                    final String name = application.getName();
                    if (name == null) {
                        FileLog.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "application"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("application", name);

                    // Os version
                    final String osVersion = instanceData.getStringProperty(InstanceConfig.PropertyType.OS_VERSION);
                    if (osVersion == null) {
                        FileLog.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "os_version"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("os_version", osVersion);

                    // Application version
                    final String appVersion = instanceData.getStringProperty(InstanceConfig.PropertyType.APP_VERSION);
                    if (appVersion == null) {
                        FileLog.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "application_version"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("application_version", appVersion);

                    // Language
                    final String language = instanceData.getCurrentLocale().getLanguage();
                    if (language == null) {
                        FileLog.e("NotifyApiRequestBase",
                                String.format(Locale.US, "Argument %s can't be null", "language"));
                        throw new IllegalArgumentException("Argument can't be null");
                    }
                    json.put("language", language);

                    // Platform
                    json.put("platform", "android");
                }

                // Groups are added after the header fields, so the size measured below covers the
                // complete body.
                addGroups(json, groups);

                // The limit is checked on UTF-8 bytes, so non-ASCII text counts by its encoded
                // length, not by its character count.
                bytes = json.toString().getBytes("UTF-8");
            } catch (JSONException e) {
                throw new ClientException(e);
            } catch (UnsupportedEncodingException e) {
                throw new ClientException(e.toString(), ClientException.ClientReason.DEFAULT);
            }

            // On success, the events EventFilter actually placed into groups are cached, not the
            // full loaded list, together with the bytes that are returned.
            if (bytes.length < MAX_JSON_PART_SIZE) {
                pendingEvents = passedEvents;
                preparedJson = bytes;
                break;
            }

            // The request count is divided by the overshoot ratio, but at least by 2. For example,
            // starting from 500 events, a 600000-byte body gives ratio 1 and 500 / 2 = 250, while
            // a 2600000-byte body gives ratio 5 and 500 / 5 = 100.
            eventsToRequest /= Math.max(bytes.length / MAX_JSON_PART_SIZE, 2);
            // Integer division reaches zero once the count is below the divisor, for example 1 /
            // 2, and the build then gives up.
            if (eventsToRequest == 0) {
                throw new ClientException("Failed to adjust json size", ClientException.ClientReason.DEFAULT);
            }

            // null is passed as the previous list, so a shrunken load can never match a cached
            // one.
            events = eventsSelector.loadItems(eventsToRequest, null);
            if (events.isEmpty()) {
                FileLog.d(TAG, "There are no available events for upload");
                throw new EmptyEventsException();
            }

            FileLog.d(TAG, "Json data size: %d (max: %d, max count: %d)",
                    bytes.length, MAX_JSON_PART_SIZE, eventsToRequest);

            // Pre-decrement from 100 means the 100th oversized round throws instead of loading
            // again.
            if (--uploadDataSizeAdjustRetries == 0) {
                throw new ClientException("Failed to adjust json size (after all iterations)", ClientException.ClientReason.DEFAULT);
            }
        }

        return bytes;
    }

    @Override
    protected ResponseBase parseJsonAnswer(final String json) {
        // Each response is parsed into EventsApiResponse, which executeOrEmpty relies on when it
        // casts the result.
        EventsApiResponse response = JsonParser.fromJson(json, EventsApiResponse.class);
        // When the answer is not ok, sentEvents keeps whatever value it held before.
        if (response.isOk()) {
            // pendingEvents holds the events EventFilter placed into the last built body, and that
            // is what is recorded here.
            sentEvents = pendingEvents;
        }
        return response;
    }

    /**
     * Extends ClientException so it fits getPostData's throws clause; it is the signal
     * executeOrEmpty catches to report "nothing to send".
     */
    static class EmptyEventsException extends ClientException {

        EmptyEventsException() {
            super("No data for events request provided", ClientException.ClientReason.DEFAULT);
        }
    }
}
