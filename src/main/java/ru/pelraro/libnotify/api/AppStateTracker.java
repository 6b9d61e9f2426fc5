/*
 * Tracks whether the application is in the foreground by keeping a set of started activities, and
 * keeps one current AppSession. That session is replaced on each foreground or background change,
 * on expiry and on API reset. All work happens in handleMessage, driven by the bus types
 * registered in initialize and by delayed messages the tracker posts through the ApiManager
 * dispatcher. These are a background check 10 seconds after the last activity stops, and a
 * duration check 30 or 60 minutes after each new session. A replaced session is published as
 * STATE_CHANGED, except that a foreground or background change is not reported when the previous
 * session lasted under 10 seconds.
 */
package ru.pelraro.libnotify.api;

import android.app.Activity;
import android.os.Message;

import dagger.Lazy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.SessionIdGenerator;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageHandler;

final class AppStateTracker implements AppStateTrackerApi, MessageHandler {


    /**
     * This is the delay in milliseconds between the last activity stopping and the background
     * check. A new activity start within this window cancels the check, so quick activity switches
     * keep the foreground session.
     */
    private static final int GAP_APP_BACKGROUND_TIMEOUT = 10000;
    private final ApiManager apiManager;
    private final MessageBus messageBus;
    private final Lazy<SessionIdGenerator> sessionIdGenerator;

    /**
     * This set holds the activities currently started, and an empty set means no activity is
     * started. Because it is a set, a repeated start of the same activity is stored once, and a
     * single stop removes it.
     */
    private final Set<Activity> activities = new HashSet<>();

    /**
     * The current session is seeded in the constructor and afterwards only replaced, never set to
     * null.
     */
    private AppSession session;

    @Inject
    AppStateTracker(ApiManager apiManager,
                    MessageBus messageBus,
                    Lazy<SessionIdGenerator> sessionIdGenerator) {
        this.apiManager = apiManager;
        this.messageBus = messageBus;
        this.sessionIdGenerator = sessionIdGenerator;
        // The tracker begins in a background session until the first activity start arrives.
        this.session = new AppSession(sessionIdGenerator, false);
    }

    @Override
    public AppSession getSession() {
        return session;
    }

    @Override
    public boolean handleMessage(Message msg) {
        BusMessageType messageType = MessageBusUtils.getType(msg, "AppStateTracker");
        switch (messageType) {
            case APP_STATE_TRACKER_ACTIVITY_STARTED: {
                final Activity activity = MessageBusUtils.getArg(msg, Activity.class);
                activities.add(activity);
                // This is true only when coming from a background session. A start while already
                // in the foreground only records the activity.
                boolean foreground = !session.foreground;
                // Cancelling the pending background check means an activity started within 10
                // seconds of the last stop keeps the current foreground session.
                apiManager.getDispatcher().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_STATE.ordinal());
                if (foreground) {
                    AppSession previous = session;
                    AppSession current = new AppSession(sessionIdGenerator, true);
                    AppSession prev = session;
                    session = current;
                    if (session.foreground && !prev.foreground) {
                        messageBus.post(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_APP_OPENED, current));
                    }
                    // At most one duration check stays pending. The old one is dropped and a new
                    // one is posted for the new session, after 1,800,000 ms (30 minutes) for
                    // foreground or 3,600,000 ms (60 minutes) for background.
                    apiManager.getDispatcher().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION.ordinal());
                    apiManager.getDispatcher().sendMessageDelayed(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION, current), current.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000);
                    // The previous session's age decides whether the change is reported. For
                    // example, a background session that lasted 4,000 ms is only logged as short,
                    // while one that lasted 12,000 ms is posted as STATE_CHANGED.
                    long elapsed = System.nanoTime() - previous.startTime;
                    if (elapsed < 0L) {
                        throw new IllegalArgumentException("Diff can't be less than zero");
                    }
                    if (elapsed / 1000000L < 10000L) {
                        FileLog.v("AppStateTracker", "Skip short session change (previous: %s, current: %s)", previous, session);
                    } else {
                        FileLog.v("AppStateTracker", "Went foreground (previous: %s, current: %s)", previous, session);
                        messageBus.post(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_STATE_CHANGED, previous));
                    }
                } else {
                    FileLog.v("AppStateTracker", "Still in foreground: %s", session);
                }
                return true;
            }
            case APP_STATE_TRACKER_ACTIVITY_STOPPED: {
                final Activity activity = MessageBusUtils.getArg(msg, Activity.class);
                activities.remove(activity);
                // Only the stop that empties the set schedules the check, with a null argument,
                // because the check reads the tracker's own state when it fires. Removing the
                // earlier pending check first makes the 10-second gap count from the latest stop.
                if (activities.isEmpty()) {
                    apiManager.getDispatcher().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_STATE.ordinal());
                    apiManager.getDispatcher().sendMessageDelayed(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_CHECK_STATE, null), GAP_APP_BACKGROUND_TIMEOUT);
                }
                return true;
            }
            case APP_STATE_TRACKER_CHECK_STATE: {
                // The tracker moves to background only if it is still foreground and no activity
                // has started since the check was scheduled; otherwise nothing changes.
                if (session.foreground && activities.isEmpty()) {
                    AppSession previous = session;
                    AppSession current = new AppSession(sessionIdGenerator, false);
                    AppSession prev = session;
                    session = current;
                    if (session.foreground && !prev.foreground) {
                        messageBus.post(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_APP_OPENED, current));
                    }
                    apiManager.getDispatcher().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION.ordinal());
                    apiManager.getDispatcher().sendMessageDelayed(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION, current), current.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000);
                    long elapsed = System.nanoTime() - previous.startTime;
                    if (elapsed < 0L) {
                        throw new IllegalArgumentException("Diff can't be less than zero");
                    }
                    if (elapsed / 1000000L < 10000L) {
                        FileLog.v("AppStateTracker", "Skip short session change (previous: %s, current: %s)", previous, session);
                    } else {
                        FileLog.v("AppStateTracker", "Went background (previous: %s, current: %s)", previous, session);
                        messageBus.post(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_STATE_CHANGED, previous));
                    }
                } else {
                    FileLog.v("AppStateTracker", "Still in background: %s", session);
                }
                return true;
            }
            case APP_STATE_TRACKER_CHECK_SESSION_DURATION: {
                // The argument is the session this check was scheduled for.
                final AppSession curSession = MessageBusUtils.getArg(msg, AppSession.class);
                // The identity comparison ignores checks that were scheduled for a session that
                // has since been replaced.
                if (session == curSession) {
                    long elapsed = System.nanoTime() - session.startTime;
                    if (elapsed < 0L) {
                        throw new IllegalArgumentException("Diff can't be less than zero");
                    }
                    // The session rolls over only when its age strictly exceeds the limit for its
                    // kind. For example, a foreground session aged 1,800,001 ms is replaced. A
                    // younger one is kept, and no new check is posted in that case.
                    if (elapsed / 1000000L > (session.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000)) {
                        // The replacement keeps the same foreground flag. The expired session is
                        // reported as STATE_CHANGED without the 10-second short-session filter.
                        AppSession next = new AppSession(sessionIdGenerator, session.foreground);
                        AppSession prev = session;
                        session = next;
                        if (session.foreground && !prev.foreground) {
                            messageBus.post(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_APP_OPENED, next));
                        }
                        apiManager.getDispatcher().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION.ordinal());
                        apiManager.getDispatcher().sendMessageDelayed(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION, next), next.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000);
                        FileLog.v("AppStateTracker", "Complete expired session (previous: %s, current: %s)", curSession, session);
                        messageBus.post(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_STATE_CHANGED, curSession));
                    }
                }
                return true;
            }
            case API_RESET: {
                // Reset starts a fresh session of the same kind and restarts its duration timer.
                // It posts no STATE_CHANGED for the discarded session.
                AppSession next = new AppSession(sessionIdGenerator, session.foreground);
                AppSession prev = session;
                session = next;
                if (next.foreground && !prev.foreground) {
                    messageBus.post(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_APP_OPENED, next));
                }
                apiManager.getDispatcher().removeMessages(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION.ordinal());
                apiManager.getDispatcher().sendMessageDelayed(MessageBusUtils.createOneArg(BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION, next), next.foreground ? 30 * 60 * 1000 : 60 * 60 * 1000);
                return true;
            }
        }
        // Any message type outside the cases above is reported as not handled.
        return false;
    }

    @Override
    public void initialize() {
        // The tracker registers for the types its switch handles, including the two it schedules
        // for itself through the dispatcher.
        messageBus.register(Arrays.asList(
                BusMessageType.APP_STATE_TRACKER_ACTIVITY_STARTED,
                BusMessageType.APP_STATE_TRACKER_ACTIVITY_STOPPED,
                BusMessageType.APP_STATE_TRACKER_CHECK_STATE,
                BusMessageType.APP_STATE_TRACKER_CHECK_SESSION_DURATION,
                BusMessageType.API_RESET
        ), this);
    }
}
