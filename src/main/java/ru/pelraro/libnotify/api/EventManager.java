/*
 * Collects key/value events from callers and from app-state bus messages, checks them against a
 * rate limiter and size rules, and stores each with the current session id and a timestamp in the
 * event storage. Uploads are driven by bus messages. A first report is scheduled on a short delay,
 * and later checks compare the persisted last-report time with a 10 s window when an immediate
 * event is pending, or a longer default or remote window otherwise. They then either upload at
 * once or re-post a delayed check. Successful upload responses hand the sent events back to
 * storage and may clear the persisted immediate flag. The in-memory uncollectedCount and the two
 * persisted preference keys are shared by all these paths. initialize must run first, because it
 * registers the handler on the bus and sets up the repeating periodic alarm.
 */
package ru.pelraro.libnotify.api;

import android.os.Message;
import android.text.TextUtils;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import ru.pelraro.libnotify.requests.EventsApiRequest;
import ru.pelraro.libnotify.requests.RequestFactory;
import ru.pelraro.libnotify.storage.events.Event;
import ru.pelraro.libnotify.storage.events.EventStorage;
import ru.pelraro.libnotify.storage.events.PageLoadListener;
import ru.pelraro.notify.core.api.AlarmManager;
import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.requests.Utils;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.LockManager;
import ru.pelraro.notify.core.utils.DebugUtils;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.RateLimiter;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageHandler;

final class EventManager implements ApiEventPlugin, MessageHandler {
    private static final String TAG = "EventManager";
    /**
     * Persisted marker that an event with the fourth flag bit is waiting. While it is present,
     * report windows shrink to 10 s, and the lock taken in trackEvent/reportParams is released
     * once collection catches up.
     */
    private static final String EVENTS_HAS_IMMEDIATE_PREF_KEY = "events_has_immediate";
    /**
     * Persisted wall-clock millis of the last upload attempt or first scheduling. Every
     * report-window calculation in handleMessage measures from this value.
     */
    private static final String EVENTS_LAST_REPORT_PREF_KEY = "events_last_report";

    /**
     * Passed to the RateLimiter below. Events whose flags lack the second bit are dropped whenever
     * that limiter refuses them.
     */
    private static final int EVENT_RATE_COUNT = 100;

    final MessageBus messageBus;
    private final Lazy<EventStorage> eventStorage;
    final Lazy<KeyValueStorage> storage;

    private final AppStateTrackerApi sessionProvider;
    private final ApiManager apiManager;
    private final Lazy<NotificationPreferences> remoteSettings;
    private final Lazy<ActionExecutor> actionExecutor;
    private final Lazy<RequestFactory> requestFactory;
    private final ApplicationModule.ApplicationStartConfig config;
    private final Lazy<LockManager> lockManager;
    private final Lazy<AlarmManager> alarmManager;

    /**
     * Shared by trackEvent, reportParams and the AppOpen/state-change bus messages, so all of
     * these draw on one budget.
     */
    private final RateLimiter eventLimiter = new RateLimiter(EVENT_RATE_COUNT);
    /**
     * Count of events stored but not yet reported as collected. It grows by one per event, or by
     * the map size in reportParams, and shrinks by the count carried in
     * EVENT_STORAGE_EVENTS_COLLECTED, never going below zero.
     */
    private int uncollectedCount = 0;

    @Inject
    EventManager(MessageBus messageBus, ApiManager apiManager, AppStateTrackerApi sessionProvider,
                 ApplicationModule.ApplicationStartConfig config, Lazy<AlarmManager> alarmManager,
                 Lazy<ActionExecutor> actionExecutor, Lazy<KeyValueStorage> storage, Lazy<EventStorage> eventStorage,
                 Lazy<NotificationPreferences> remoteSettings, Lazy<RequestFactory> requestFactory, Lazy<LockManager> lockManager) {
        this.config = config;
        this.alarmManager = alarmManager;
        this.actionExecutor = actionExecutor;
        this.eventStorage = eventStorage;
        this.messageBus = messageBus;
        this.storage = storage;
        this.apiManager = apiManager;
        this.sessionProvider = sessionProvider;
        this.remoteSettings = remoteSettings;
        this.requestFactory = requestFactory;
        this.lockManager = lockManager;
    }

    /**
     * Returns false for an empty key, a key longer than 100 chars, or a value whose text form is
     * too long. A null value passes. Integer and Long values always pass without any length check.
     */
    private static boolean isValidEntry(String key, Object value, int flags, boolean ensureDebugMode) {
        if (TextUtils.isEmpty(key) || key.length() > 100) {
            FileLog.e(TAG, "Empty or too big key: %s", key);
            return false;
        }
        if (ensureDebugMode) {
            // key must consist of letters, digits and '_' only
            boolean validKey = !TextUtils.isEmpty(key);
            // The loop condition includes validKey, so scanning stops at the first character that
            // is not a letter, digit or '_'.
            for (int index = 0; validKey && index < key.length(); index++) {
                char symbol = key.charAt(index);
                validKey = Character.isLetterOrDigit(symbol) || symbol == '_';
            }
            if (!validKey) {
                FileLog.e(TAG, "Invalid key name: %s (must contain only alphanumeric symbols and '_')", key);
            }
        }
        if (value != null) {
            // The limit is 500 chars when the first flag bit is set, otherwise 200.
            final int maxValueLength = Event.isBitOneSet(flags) ? 500 : 200;
            boolean allowedWrite = true;
            String stringableValue = null;
            if (value instanceof String) {
                stringableValue = ((String) value);
                allowedWrite = stringableValue.length() <= maxValueLength;
            } else if (!(value instanceof Integer) && !(value instanceof Long)) {

                final Class<?> valueClass = value.getClass();
                // Primitive int/long and String arrays are rendered with Arrays.toString before
                // measuring. For example, new int[]{1, 2} becomes "[1, 2]", which is 6 chars.
                // Other arrays and objects are measured through their own toString.
                if (valueClass.isArray()) {
                    final Class<?> arrayObjectClass = valueClass.getComponentType();
                    if (arrayObjectClass == int.class) {
                        stringableValue = Arrays.toString(((int[]) value));
                    } else if (arrayObjectClass == long.class) {
                        stringableValue = Arrays.toString(((long[]) value));
                    } else if (arrayObjectClass == String.class) {
                        stringableValue = Arrays.toString(((String[]) value));
                    } else {
                        stringableValue = (value).toString();
                    }
                } else {
                    stringableValue = (value).toString();
                }
                allowedWrite = stringableValue.length() <= maxValueLength;
            }
            if (!allowedWrite) {
                FileLog.e(TAG, "Too big value: %s", stringableValue);
                return false;
            }
        }
        return true;
    }

    @Override
    public List<Event> loadItems(final int count, final List<Event> filterByEvents) {
        if (count <= 0) {
            throw new IllegalArgumentException("Count must be greater than 0");
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // The anonymous listener cannot assign a local variable, so the result travels through
        // this holder. countDown/await on the latch makes the write visible to the waiting thread.
        final EventsBox box = new EventsBox();
        eventStorage.get().requestTempEvents(count, filterByEvents, new PageLoadListener() {
            @Override
            public void onPagesLoaded(long pageNumber, List<Event> eventList) {
                box.events = eventList;
                FileLog.d(TAG, "Storage request completed (count = %d)", eventList.size());
                latch.countDown();
            }

            @Override
            public void onError(Exception e) {
                // Counts down before safeThrow so the waiting caller is released even if safeThrow
                // throws.
                latch.countDown();
                DebugUtils.safeThrow(TAG, "Storage request failed", e);
            }
        });

        try {
            // 2 * 60 * 1000 = 120000 ms. On timeout box.events stays null unless the callback
            // arrives later, and the method returns an empty list.
            if (!latch.await(2 * 60 * 1000L, TimeUnit.MILLISECONDS)) {
                Exception timeoutException = new IllegalStateException("Timeout to storage request expired");
                DebugUtils.safeThrow(TAG, "Timeout to storage request expired", timeoutException);
            }
        } catch (InterruptedException e) {
            FileLog.e(TAG, "Failed to wait for storage", e);
        }
        return box.events == null ? new ArrayList<Event>() : box.events;
    }

    @Override
    public void trackEvent(String key, Object value, String producer, int flags) {
        // Events with the second flag bit set bypass the rate limiter entirely.
        if (!Event.isBitTwoSet(flags)) {
            boolean rateLimit = !eventLimiter.allow();
            if (rateLimit) {
                FileLog.e(TAG, "Too fast event sending detected (discard current)");
            }
            if (rateLimit) {
                return;
            }
        }

        final boolean debugMode = config.isDebugMode();
        if (!isValidEntry(key, value, flags, debugMode)) {
            return;
        }
        // The stored event time is whatever getDelay returns for the current wall-clock millis.
        // The same value is written into the immediate flag below.
        final long timestamp = remoteSettings.get().getDelay(System.currentTimeMillis());
        // Fourth flag bit: record the pending-immediate marker and take the lock. The lock is
        // released in EVENT_STORAGE_EVENTS_COLLECTED once uncollectedCount drops to zero while the
        // marker is still set.
        if (Event.isBitFourSet(flags)) {
            storage.get().putValue(EVENTS_HAS_IMMEDIATE_PREF_KEY, timestamp).commit();
            lockManager.get().acquireLock(this, false, 0);
        }

        uncollectedCount += 1;
        EventStorage events = eventStorage.get();
        AppSession currentSession = sessionProvider.getSession();
        // The session id is created lazily and written back onto the shared session object, so
        // later events in the same session reuse it.
        if (currentSession.sessionId == null) {
            currentSession.sessionId = currentSession.idGenerator.get().generateId();
        }
        events.addEvent(key, value, currentSession.sessionId, producer, flags, timestamp);
    }

    @Override
    public void reportParams(final Map<String, Object> mapping, String producer, int flags) {
        if (!Event.isBitTwoSet(flags)) {
            if (!eventLimiter.allow()) {
                FileLog.e(TAG, "Too fast event sending detected (discard current)");
                return;
            }
        }

        final boolean debugMode = config.isDebugMode();
        // A null mapping is logged and rejected here, before mapping.size() further down could be
        // reached.
        boolean validate = mapping != null;
        if (validate) {
            for (Map.Entry<String, Object> entry : mapping.entrySet()) {
                validate = isValidEntry(entry.getKey(), entry.getValue(), flags, debugMode);
                if (!validate) {
                    break;
                }
            }
        } else {
            FileLog.e(TAG, "Null event mapping is not allowed");
        }

        if (!validate) {
            return;
        }
        final long timestamp = remoteSettings.get().getDelay(System.currentTimeMillis());

        final boolean immediate = Event.isBitFourSet(flags);
        final int count = mapping.size();

        if (immediate) {
            storage.get().putValue(EVENTS_HAS_IMMEDIATE_PREF_KEY, timestamp).commit();
            lockManager.get().acquireLock(this, false, 0);
        }

        // Adds one per map entry, matching how many items the storage call is counted as
        // producing. For example, a 3-entry map adds 3.
        uncollectedCount += count;
        final EventStorage events = eventStorage.get();
        AppSession currentSession = sessionProvider.getSession();
        if (currentSession.sessionId == null) {
            currentSession.sessionId = currentSession.idGenerator.get().generateId();
        }
        events.addEventWithParams(mapping, currentSession.sessionId, producer, flags, timestamp);
    }

    @Override
    public void registerListener(PageLoadListener pageLoadListener) {
        // Forwards the listener straight to the storage's permanent-event request. No state in
        // this class is touched.
        this.eventStorage.get().requestPermEvents(pageLoadListener);
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        final BusMessageType messageType = MessageBusUtils.getType(message, TAG, config.isDebugMode()
                ? MessageBusUtils.TraceType.EXTENDED
                : MessageBusUtils.TraceType.NONE
        );

        switch (messageType) {
            // Cancels the periodic alarm, drops both persisted keys and flushes stored events.
            // After this, the next check takes the first-report path.
            case API_RESET: {
                FileLog.v(TAG, "reset state and events");
                alarmManager.get().createBuilder().
                        setAction(BusMessageType.EVENT_MANAGER_PERIODIC_REPORT.name()).
                        cancel();
                storage.get().
                        removeValue(EVENTS_HAS_IMMEDIATE_PREF_KEY).
                        removeValue(EVENTS_LAST_REPORT_PREF_KEY).commit();
                eventStorage.get().flushEvents();
                break;
            }

            case APP_STATE_TRACKER_APP_OPENED: {
                final AppSession session = MessageBusUtils.getArg(message, AppSession.class);
                // Lifecycle events share the rate limiter and are dropped when it refuses them.
                boolean rateLimit = !eventLimiter.allow();
                if (rateLimit) {
                    FileLog.e(TAG, "Too fast event sending detected (discard current)");
                }
                if (rateLimit) {
                    break;
                }
                final long timestamp = remoteSettings.get().getDelay(System.currentTimeMillis());

                uncollectedCount += 1;

                final EventStorage events = eventStorage.get();

                if (session.sessionId == null) {
                    session.sessionId = session.idGenerator.get().generateId();
                }
                // Stored with a null value, no producer and flags fixed to 1.
                events.addEvent("AppOpen", null, session.sessionId, null, 1, timestamp);
                break;
            }

            case APP_STATE_TRACKER_STATE_CHANGED: {
                final AppSession session = MessageBusUtils.getArg(message, AppSession.class);
                boolean rateLimit = !eventLimiter.allow();
                if (rateLimit) {
                    FileLog.e(TAG, "Too fast event sending detected (discard current)");
                }
                if (rateLimit) {
                    break;
                }
                final long timestamp = remoteSettings.get().getDelay(System.currentTimeMillis());

                uncollectedCount += 1;

                final EventStorage events = eventStorage.get();

                String type = session.foreground ? "ForegroundTimePerSession" : "BackgroundTimePerSession";
                // session.startTime must come from System.nanoTime, since the two are subtracted.
                // A negative difference throws instead of storing an event.
                final long diff = System.nanoTime() - session.startTime;
                if (diff < 0) {
                    throw new IllegalArgumentException("Diff can't be less than zero");
                }
                // Converts nanoseconds to whole milliseconds. For example, 2,500,000,000 ns
                // becomes 2500 ms.
                Long value = Long.valueOf(diff / 1000000L);

                if (session.sessionId == null) {
                    session.sessionId = session.idGenerator.get().generateId();
                }
                events.addEvent(type, value, session.sessionId, null, 1, timestamp);
                break;
            }

            case EVENT_MANAGER_FIRST_REPORT: {
                FileLog.v(TAG, "Start upload event request");
                // Uploads only when remote settings track "notify_upload_events". The last-report
                // time is written before the request runs, so later windows measure from this
                // attempt.
                final boolean can = remoteSettings.get().isTrackedKey("notify_upload_events");
                if (can) {
                    storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, System.currentTimeMillis()).commit();
                    Utils.safeExecute(TAG, actionExecutor.get(), requestFactory.get().createEventsRequest());
                } else {
                    handled = false;
                }
                break;
            }

            case EVENT_MANAGER_PERIODIC_REPORT:
            case EVENT_MANAGER_CHECK_REPORT: {
                // A null value here means no report was ever scheduled, which selects the
                // first-report branch further down.
                final Long timestamp = storage.get().getLongValue(EVENTS_LAST_REPORT_PREF_KEY, null);
                final long now = System.currentTimeMillis();

                boolean reported = true;

                if (timestamp != null) {
                    final long timeDiff = now - timestamp;
                    // A negative difference, meaning the clock moved back, skips the window check,
                    // so reported stays true and an upload starts at once.
                    if (timeDiff >= 0) {
                        // 10 s with an immediate event pending, otherwise the default or a longer remote interval
                        final String lastFinishedState = storage.get().getValue(EVENTS_HAS_IMMEDIATE_PREF_KEY);

                        long threshold;
                        // Window choice: 10 s while the immediate marker exists. Otherwise it is
                        // 60 s in debug mode or 600 s in release, replaced by the remote value if
                        // that is positive and at least as large.
                        if (lastFinishedState != null) {
                            threshold = 10 * 1000L;
                        } else {
                            threshold = config.isDebugMode() ? 60 * 1000L : 10 * 60 * 1000L;
                            Long deadline = remoteSettings.get().getUserIdTimestamp();
                            // For example, in release with a remote value of 1,800,000 the window
                            // becomes 30 minutes. A remote value of 30,000 is ignored and the
                            // window stays 600,000.
                            if (deadline != null && deadline > 0 && deadline >= threshold) {
                                threshold = deadline;
                            }
                        }

                        // Inside the window the upload is postponed. Past it, reported stays true
                        // and the block below uploads at once.
                        if (timeDiff <= threshold) {
                            final String immediateState = storage.get().getValue(EVENTS_HAS_IMMEDIATE_PREF_KEY);

                            // Recomputed with the same rule as threshold above, so it equals
                            // threshold unless the stored values change between the two reads.
                            long deadline;
                            if (immediateState != null) {
                                deadline = 10 * 1000L;
                            } else {
                                deadline = config.isDebugMode() ? 60 * 1000L : 10 * 60 * 1000L;
                                Long threshold0 = remoteSettings.get().getUserIdTimestamp();
                                if (threshold0 != null && threshold0 > 0 && threshold0 >= deadline) {
                                    deadline = threshold0;
                                }
                            }
                            // Time left in the window. For example, with a 600,000 ms window and
                            // the last report 200,000 ms ago, the delay is 400,000 ms. With the
                            // immediate marker and the last report 3,000 ms ago, it is 7,000 ms.
                            final long delay = deadline - timeDiff;
                            reported = false;

                            FileLog.v(TAG, "Schedule report in %d", delay);
                            // Clears any queued check first, so at most one delayed
                            // EVENT_MANAGER_CHECK_REPORT is pending on the dispatcher. Message
                            // codes are the enum ordinals.
                            apiManager.getDispatcher().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                            // Zero only when timeDiff lands exactly on the window edge. In that
                            // case the upload runs now instead of posting a zero-delay check.
                            if (delay == 0) {
                                FileLog.v(TAG, "Start upload event request");
                                final boolean can = remoteSettings.get().isTrackedKey("notify_upload_events");
                                if (can) {
                                    storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, System.currentTimeMillis()).commit();
                                    Utils.safeExecute(TAG, actionExecutor.get(), requestFactory.get().createEventsRequest());
                                }
                            } else {
                                apiManager.getDispatcher().sendEmptyMessageDelayed(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal(), delay);
                            }
                        }
                    }

                    // Reached when the window has passed or the clock went backwards. A pending
                    // check is dropped and the upload starts immediately if allowed.
                    if (reported) {
                        FileLog.v(TAG, "Schedule report in %d", 0L);
                        apiManager.getDispatcher().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                        FileLog.v(TAG, "Start upload event request");
                        final boolean can = remoteSettings.get().isTrackedKey("notify_upload_events");
                        if (can) {
                            storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, System.currentTimeMillis()).commit();
                            Utils.safeExecute(TAG, actionExecutor.get(), requestFactory.get().createEventsRequest());
                        }
                    }
                } else {
                    FileLog.v(TAG, "First event report for instance scheduled");
                    // Stores now before scheduling, so the next check finds a timestamp and uses
                    // the window logic instead of this branch.
                    storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, now).commit();

                    final String lastFinishedState = storage.get().getValue(EVENTS_HAS_IMMEDIATE_PREF_KEY);
                    long threshold;
                    if (lastFinishedState != null) {
                        threshold = 10 * 1000L;
                    } else {
                        threshold = config.isDebugMode() ? 60 * 1000L : 10 * 60 * 1000L;
                        Long deadline = remoteSettings.get().getUserIdTimestamp();
                        if (deadline != null && deadline > 0 && deadline >= threshold) {
                            threshold = deadline;
                        }
                    }
                    // Given the windows above, which are at least 10 s, the first report delay
                    // works out to 10 s with the immediate marker and 20 s otherwise.
                    final long delay = Math.min(20 * 1000L, threshold);

                    FileLog.v(TAG, "Schedule first report in %d", delay);
                    apiManager.getDispatcher().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                    // Both pending check and first-report messages are cleared, so only the newly
                    // scheduled first report remains.
                    apiManager.getDispatcher().removeMessages(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal());
                    if (delay != 0) {
                        apiManager.getDispatcher().sendEmptyMessageDelayed(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal(), delay);
                    } else {
                        FileLog.v(TAG, "Start upload event request");
                        final boolean can = remoteSettings.get().isTrackedKey("notify_upload_events");
                        if (can) {
                            storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, System.currentTimeMillis()).commit();
                            Utils.safeExecute(TAG, actionExecutor.get(), requestFactory.get().createEventsRequest());
                        }
                    }
                }
                break;
            }

            case EVENT_STORAGE_EVENTS_COLLECTED: {
                // Subtracts the collected count, clamped at zero. For example, with 2 uncollected
                // and a message of 5, the count becomes 0 rather than -3.
                final int count = MessageBusUtils.getArg(message, Integer.class);
                uncollectedCount -= count;
                if (uncollectedCount < 0) {
                    uncollectedCount = 0;
                }
                if (config.isDebugMode()) {
                    FileLog.v(TAG, "Uncollected event count: %d", uncollectedCount);
                }
                // The lock taken for immediate events is released only when everything tracked so
                // far has been collected and the marker is still present.
                if (uncollectedCount == 0) {
                    final String lastFinishedState = storage.get().getValue(EVENTS_HAS_IMMEDIATE_PREF_KEY);
                    if (lastFinishedState != null) {
                        lockManager.get().releaseLock(this);
                    }
                }

                // From here the same scheduling as the periodic/check case runs, so every
                // collection notice re-evaluates the report window.
                final Long timestamp = storage.get().getLongValue(EVENTS_LAST_REPORT_PREF_KEY, null);
                final long now = System.currentTimeMillis();

                boolean reported = true;

                if (timestamp != null) {
                    final long timeDiff = now - timestamp;
                    if (timeDiff >= 0) {
                        final String lastFinishedState = storage.get().getValue(EVENTS_HAS_IMMEDIATE_PREF_KEY);

                        long threshold;
                        if (lastFinishedState != null) {
                            threshold = 10 * 1000L;
                        } else {
                            threshold = config.isDebugMode() ? 60 * 1000L : 10 * 60 * 1000L;
                            Long deadline = remoteSettings.get().getUserIdTimestamp();
                            if (deadline != null && deadline > 0 && deadline >= threshold) {
                                threshold = deadline;
                            }
                        }

                        if (timeDiff <= threshold) {
                            final String immediateState = storage.get().getValue(EVENTS_HAS_IMMEDIATE_PREF_KEY);

                            long deadline;
                            if (immediateState != null) {
                                deadline = 10 * 1000L;
                            } else {
                                deadline = config.isDebugMode() ? 60 * 1000L : 10 * 60 * 1000L;
                                Long threshold0 = remoteSettings.get().getUserIdTimestamp();
                                if (threshold0 != null && threshold0 > 0 && threshold0 >= deadline) {
                                    deadline = threshold0;
                                }
                            }
                            final long delay = deadline - timeDiff;
                            reported = false;

                            FileLog.v(TAG, "Schedule report in %d", delay);
                            apiManager.getDispatcher().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                            if (delay == 0) {
                                FileLog.v(TAG, "Start upload event request");
                                final boolean can = remoteSettings.get().isTrackedKey("notify_upload_events");
                                if (can) {
                                    storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, System.currentTimeMillis()).commit();
                                    Utils.safeExecute(TAG, actionExecutor.get(), requestFactory.get().createEventsRequest());
                                }
                            } else {
                                apiManager.getDispatcher().sendEmptyMessageDelayed(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal(), delay);
                            }
                        }
                    }

                    if (reported) {
                        FileLog.v(TAG, "Schedule report in %d", 0L);
                        apiManager.getDispatcher().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                        FileLog.v(TAG, "Start upload event request");
                        final boolean can = remoteSettings.get().isTrackedKey("notify_upload_events");
                        if (can) {
                            storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, System.currentTimeMillis()).commit();
                            Utils.safeExecute(TAG, actionExecutor.get(), requestFactory.get().createEventsRequest());
                        }
                    }
                } else {
                    FileLog.v(TAG, "First event report for instance scheduled");
                    // First collection notice with no report history: record now and schedule the
                    // first report. This matches the first-report branch of the check case.
                    storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, now).commit();

                    final String lastFinishedState = storage.get().getValue(EVENTS_HAS_IMMEDIATE_PREF_KEY);
                    long threshold;
                    if (lastFinishedState != null) {
                        threshold = 10 * 1000L;
                    } else {
                        threshold = config.isDebugMode() ? 60 * 1000L : 10 * 60 * 1000L;
                        Long deadline = remoteSettings.get().getUserIdTimestamp();
                        if (deadline != null && deadline > 0 && deadline >= threshold) {
                            threshold = deadline;
                        }
                    }
                    final long delay = Math.min(20 * 1000L, threshold);

                    FileLog.v(TAG, "Schedule first report in %d", delay);
                    apiManager.getDispatcher().removeMessages(BusMessageType.EVENT_MANAGER_CHECK_REPORT.ordinal());
                    apiManager.getDispatcher().removeMessages(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal());
                    if (delay != 0) {
                        apiManager.getDispatcher().sendEmptyMessageDelayed(BusMessageType.EVENT_MANAGER_FIRST_REPORT.ordinal(), delay);
                    } else {
                        FileLog.v(TAG, "Start upload event request");
                        final boolean can = remoteSettings.get().isTrackedKey("notify_upload_events");
                        if (can) {
                            storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, System.currentTimeMillis()).commit();
                            Utils.safeExecute(TAG, actionExecutor.get(), requestFactory.get().createEventsRequest());
                        }
                    }
                }
                break;
            }

            case SERVER_ACTION_RESULT: {
                final ResponseBase responseBase = MessageBusUtils.getArg(message, ResponseBase.class);
                FileLog.v(TAG, "Handle action response: %s", responseBase);
                // Only OK responses whose owner is an EventsApiRequest are acted on. Anything else
                // is left unhandled and returns false.
                if (responseBase.isOk()) {
                    EventsApiRequest request = (responseBase.getOwner() instanceof EventsApiRequest)
                            ? (EventsApiRequest) responseBase.getOwner()
                            : null;
                    if (request != null) {
                        final List<Event> events = request.sentEvents;
                        FileLog.v(TAG, "Uploaded events count: %s", (events == null) ? null : events.size());
                        // When the request carries its sent list, the last-report time is
                        // refreshed and that list is passed to the storage's addEvents.
                        if (events != null) {
                            FileLog.d(TAG, "Remove uploaded events count: %d", events.size());
                            storage.get().putValue(EVENTS_LAST_REPORT_PREF_KEY, System.currentTimeMillis()).commit();
                            eventStorage.get().addEvents(events);
                        }

                        // With the immediate marker set, the storage is asked how many temporary
                        // events remain, to decide whether the marker can be cleared.
                        final String timestamp = storage.get().getValue(EVENTS_HAS_IMMEDIATE_PREF_KEY);
                        if (timestamp != null) {
                            FileLog.v(TAG, "Check unsent events due to immediate event flag (timestamp: %s)", timestamp);
                            eventStorage.get().requestTempEventsCount(new PageLoadListener() {
                                @Override
                                public void onPagesLoaded(long pages, List<Event> events) {
                                    FileLog.v(TAG, "Unreported events count: %s with immediate flag", pages);
                                    final KeyValueStorage valueStorage = storage.get();
                                    // Nothing left clears the marker. Otherwise, if the marker
                                    // still exists, a check is posted on the bus so the short 10 s
                                    // window drives the next upload.
                                    if (pages == 0) {
                                        valueStorage.removeValue(EVENTS_HAS_IMMEDIATE_PREF_KEY).commit();
                                    } else {
                                        final String timestamp = valueStorage.getValue(EVENTS_HAS_IMMEDIATE_PREF_KEY);
                                        if (timestamp != null) {
                                            messageBus.post(MessageBusUtils.createOneArg(
                                                    BusMessageType.EVENT_MANAGER_CHECK_REPORT,
                                                    null
                                            ));
                                        }
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed count query also clears the marker, so the report
                                    // windows fall back to the longer interval.
                                    storage.get().removeValue(EVENTS_HAS_IMMEDIATE_PREF_KEY).commit();
                                    FileLog.e(TAG, "Failed to query events count", e);
                                }
                            });
                        }
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
                break;
            }

            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void initialize() {
        // These eight types match the cases handled in handleMessage. Any other type reaching the
        // handler hits the default branch and returns false.
        messageBus.register(Arrays.asList(
                BusMessageType.EVENT_MANAGER_PERIODIC_REPORT,
                BusMessageType.EVENT_MANAGER_CHECK_REPORT,
                BusMessageType.EVENT_MANAGER_FIRST_REPORT,
                BusMessageType.EVENT_STORAGE_EVENTS_COLLECTED,
                BusMessageType.APP_STATE_TRACKER_STATE_CHANGED,
                BusMessageType.APP_STATE_TRACKER_APP_OPENED,
                BusMessageType.SERVER_ACTION_RESULT,
                BusMessageType.API_RESET
        ), this);

        FileLog.v(TAG, "Check unreported events");

        // 43,200,000 ms equals 12 hours. The repeating alarm carries the
        // EVENT_MANAGER_PERIODIC_REPORT action name.
        alarmManager.get().createBuilder().
                setAction(BusMessageType.EVENT_MANAGER_PERIODIC_REPORT.name()).
                setRepeating(true).setTimeout(43200000L).setUp();

        // Pending temporary events found at start post a check through the bus, rather than
        // waiting for the alarm or a new event.
        eventStorage.get().requestTempEventsCount(new PageLoadListener() {
            @Override
            public void onPagesLoaded(long pages, List<Event> events) {
                FileLog.v(TAG, "Unreported events on start count: %d", pages);
                if (pages > 0) {
                    messageBus.post(MessageBusUtils.createOneArg(
                            BusMessageType.EVENT_MANAGER_CHECK_REPORT,
                            null
                    ));
                }
            }

            @Override
            public void onError(Exception e) {
                DebugUtils.safeThrow(TAG, "Failed to check events count", e);
            }
        });
    }

    /**
     * Mutable holder so the storage callback in loadItems can hand its list back to the waiting
     * thread.
     */
    static final class EventsBox {
        List<Event> events;
    }
}
