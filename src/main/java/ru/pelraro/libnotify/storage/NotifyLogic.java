/*
 * Runs a state machine for one notification message, keeping its current state in logicData and
 * moving it through INITIAL, WAITING_FOR_CONTENT, NOTIFIED, LANDED, COMPLETED and the other
 * LogicState values. handleMessage receives bus messages: user actions on the toast or landing
 * activity, results of content requests, and landing events. It picks a handler from the message
 * type and the current state, and passes the state that handler returns to switchState.
 * switchState stores the state, tracks it, frees content on COMPLETED and announces the change on
 * the message bus. The contentStreams map links nextState, startContentDownload,
 * handleServerResult and showNotification: its URLs are requested, filled with streams, and then
 * decoded by the inner image loader when the notification or landing activity draws images.
 */
package ru.pelraro.libnotify.storage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LruCache;

import dagger.Lazy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import ru.pelraro.libnotify.api.ApiEventPlugin;
import ru.pelraro.libnotify.api.AppSession;
import ru.pelraro.libnotify.api.AppStateTrackerApi;
import ru.pelraro.libnotify.api.NotificationPreferences;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.ApplicationState;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification.Action;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification.Button;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification.Landing;
import ru.pelraro.libnotify.gcm.NotifyGcmMessage.Notification.Toast;
import ru.pelraro.libnotify.requests.ContentApiRequest;
import ru.pelraro.libnotify.requests.RequestFactory;
import ru.pelraro.libnotify.requests.response.ContentApiResponse;
import ru.pelraro.libnotify.ui.activities.ImageAndTextActivity;
import ru.pelraro.libnotify.ui.notification.ContentNotification;
import ru.pelraro.libnotify.ui.notification.ImageLoader2;
import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.requests.ActionExecutor;
import ru.pelraro.notify.core.requests.RequestBase;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.ui.notifications.NotificationBarManager;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageHandler;

/**
 * Implements MessageHandler, so handleMessage is the entry point for every bus message. The
 * handlers work on a notification whose state is kept outside the instance in logicData, so the
 * same data can be driven again later, for example when a toast or content is restored.
 */
@SuppressWarnings("ConstantConditions")
public final class NotifyLogic implements MessageHandler {
    /**
     * Static, so every NotifyLogic instance shares it. It is created lazily, either in loadImage
     * or in switchState, with whichever instance first needs it. Bitmaps are keyed by content URL,
     * and switchState removes a notification's URLs from it on COMPLETED.
     */
    private static LruCache<String, Bitmap> imageCache;
    /**
     * Used to start the web, deep-link, landing and main activities and to reach the package
     * manager.
     */
    @Inject
    Context context;
    /**
     * Supplies the isTrackedKey feature flags (restore content, keep toast, keep activity) and the
     * isWithinRange test used for every ttl check.
     */
    @Inject
    Lazy<NotificationPreferences> featureConfig;
    /**
     * Shows and cancels the bar entry under logicData.getKey(); every user-action handler cancels
     * it before doing anything else.
     */
    @Inject
    Lazy<NotificationBarManager> notificationBarManager;
    /**
     * Holds the notification's message, its key, notifiedOnce and the state; the state is read
     * through currentState and written only by switchState and the null default.
     */
    final NotifyLogicData logicData;
    /**
     * Every event sent through it carries the message uuid and the priority from eventPriority.
     */
    @Inject
    Lazy<ApiEventPlugin> eventTrackerLazy;
    /**
     * openStream(url) returns a stream for content already stored for that URL, or null when none
     * is stored; showNotification and openLandingActivity rely on that null to detect missing
     * content.
     */
    @Inject
    Lazy<ContentStorage> contentLoader;
    @Inject
    MessageBus messageBus;
    /**
     * Runs the callback requests built in processActions and the content requests built in
     * startContentDownload.
     */
    @Inject
    ActionExecutor actionExecutor;
    @Inject
    RequestFactory contentRequests;
    /**
     * Its dispatcher thread is the only thread on which loadImage may run; switchState also posts
     * its next step there.
     */
    @Inject
    ApiManager apiManager;
    /**
     * Gives the AppSession whose foreground flag and startTime decide the
     * required-application-state check in showNotification.
     */
    @Inject
    AppStateTrackerApi appStateProvider;

    /**
     * Maps each content URL to its stream, with null meaning the content is not yet available. The
     * handlers here only replace values for keys already present, so the key set decides which
     * URLs are requested, waited for and released. Example: keys A and B with B still null keep
     * the logic waiting in handleServerResult.
     */
    final Map<String, InputStream> contentStreams = new HashMap<>();
    /**
     * One loader per instance, handed to ContentNotification and to the landing activity's data
     * callback, so both read images from this instance's streams.
     */
    private final ImageLoader2 imageSource = new NotifyImageSource();

    /**
     * Only the data holder is set here; the injected fields must be filled before any handler
     * runs.
     */
    NotifyLogic(NotifyLogicData mState) {
        logicData = mState;
    }

    /**
     * Turns the streams in contentStreams into bitmaps, caching the result per URL in the shared
     * imageCache.
     */
    final class NotifyImageSource implements ImageLoader2 {
        NotifyImageSource() {
        }

        /**
         * A cache hit is returned at once. On a miss the stream for the URL must already be in
         * contentStreams, or an IOException is thrown. A stream with nothing available is treated
         * as already read. It is reset when marking is supported, or reopened from storage when it
         * is a FileInputStream. The decoded bitmap is cached, so later calls for the same URL do
         * not touch the stream again.
         */
        @Override
        public final Bitmap loadImage(String url) throws IOException {
            // Keeps the cache, the map and the stream reads on a single thread; loadImageAsync
            // exists so that other threads can reach this method through the dispatcher.
            if (!apiManager.getDispatcher().isCurrentThread()) {
                throw new IllegalStateException("This method must be called from the dispatcher thread.");
            } else {
                if (imageCache == null) {
                    // The outer instance goes to the cache constructor, so the first NotifyLogic
                    // to need the cache is the one it is built with.
                    imageCache = new BitmapCache(getOuter());
                }

                Bitmap mResult = imageCache.get(url);
                if (mResult == null) {
                    InputStream is = getOuter().contentStreams.get(url);
                    if (is == null) {
                        FileLog.e("NotifyLogic", "Image must be preset for url: " + url);
                        throw new IOException("Image must be preset for url");
                    }
                    FileLog.v("NotifyLogic", "Decode from stream: %s, logic: %s logic object: %s, for url: %s", is, logicData.getKey(), getOuter(), url);
                    // available() returning 0 is taken as a sign that an earlier decode has read
                    // the stream to its end.
                    int mAvailable = is.available();
                    if (mAvailable == 0) {
                        // Streams of any other kind that cannot be reset are passed on as they
                        // are. If nothing can be read from them, decodeStream returns null and the
                        // IOException below follows.
                        if (is.markSupported()) {
                            is.reset();
                        } else {
                            if (is instanceof FileInputStream) {
                                is.close();
                                is = getOuter().contentLoader.get().openStream(url);
                                // The new stream replaces the closed one in the map, so
                                // switchState closes the current stream on COMPLETED and a later
                                // miss finds a readable stream.
                                getOuter().contentStreams.put(url, is);
                            }
                        }
                    }

                    // decodeStream returns null rather than throwing for data it cannot decode, so
                    // null is turned into an IOException here.
                    if ((mResult = BitmapFactory.decodeStream(is)) == null) {
                        FileLog.e("NotifyLogic", "Can't decode an image from url: " + url);
                        throw new IOException("Can't decode an image from url");
                    } else {
                        imageCache.put(url, mResult);
                    }
                }
                return mResult;
            }
        }

        @Override
        public final void loadImageAsync(final String url, final ImageLoader2.ImageCallback callback) {
            apiManager.getDispatcher().post(new Runnable() {
                @Override
                public final void run() {
                    Bitmap mResult = null;
                    IOException mError = null;
                    try {
                        mResult = NotifyImageSource.this.loadImage(url);
                    } catch (IOException e1) {
                        mError = e1;
                    }
                    // The callback runs on the dispatcher thread, not on the caller's thread.
                    callback.onImageLoaded(mResult, mError);
                }
            });
        }

        /**
         * Gives the runnable and loader code the enclosing instance, whose contentStreams and
         * contentLoader back each lookup.
         */
        final NotifyLogic getOuter() {
            return NotifyLogic.this;
        }
    }

    // A missing state is treated as INITIAL and stored as such
    private LogicState currentState() {
        if (logicData.state == null) {
            logicData.state = LogicState.INITIAL;
        }
        return logicData.state;
    }

    // Events of messages that must be sent immediately get priority 5, all others 1
    private int eventPriority() {
        final NotifyGcmMessage message = logicData.message;
        return message.send_events_immediately != null && message.send_events_immediately == 1 ? 5 : 1;
    }

    /**
     * Returns the notification of a NOTIFICATION-type message and throws IllegalContentException
     * for any other type or a missing notification. In showNotification that exception becomes a
     * ToastBuildError and COMPLETED. In the action handlers handleAction rethrows it as
     * IllegalArgumentException.
     */
    private Notification requireNotification() throws NotifyGcmMessage.IllegalContentException {
        final NotifyGcmMessage message = logicData.message;
        if (message.type != NotifyGcmMessage.MessageType.NOTIFICATION) {
            throw new NotifyGcmMessage.IllegalContentException("No notification for type " + message.type);
        }
        if (message.notification == null) {
            FileLog.e("NotifyGcmMessage", "Notification" + " must be set");
            throw new NotifyGcmMessage.IllegalContentException("Alias must be set");
        }
        return message.notification;
    }

    // Time spent by the application in its current state, in milliseconds
    private static long stateDurationMs(AppSession session) {
        // startTime must come from System.nanoTime for this difference to mean anything. Example:
        // a difference of 2,500,000,000 ns gives 2500 ms. A negative difference throws instead of
        // returning a negative time.
        final long diff = System.nanoTime() - session.startTime;
        if (diff < 0L) {
            throw new IllegalArgumentException("Diff can't be less than zero");
        }
        return diff / 1000000L;
    }

    /**
     * The state time must be strictly greater than minStateTime. Example: with minStateTime 5000,
     * an app 5000 ms in the background gives BACKGROUND_TIME_INVALID, and 5001 ms gives OK. A null
     * minStateTime always passes. The failing result names the required state, not the current
     * one.
     */
    private static ConditionResult checkStateTime(AppSession session, Long minStateTime, ApplicationState requiredState) {
        FileLog.v("NotifyLogic", "App state time: %d, required state time: %d",
                stateDurationMs(session), minStateTime);

        if (minStateTime != null && stateDurationMs(session) <= minStateTime) {
            return requiredState == ApplicationState.BACKGROUND ?
                    ConditionResult.BACKGROUND_TIME_INVALID : ConditionResult.FOREGROUND_TIME_INVALID;
        }
        return ConditionResult.OK;
    }

    // Actions //
    private LogicState openWebLink(String url) {
        LogicState mState;

        boolean mCheck;
        switch (currentState()) {
            case INITIAL:
            case WAITING_FOR_CONTENT:
            case POSTPONED:
            case WAITING_FOR_ACTION:
            case COMPLETED:
                mCheck = false;
                break;

            case NOTIFIED:
            case LANDED:
                mCheck = true;
                break;

            default:
                throw new IllegalArgumentException("State is not supported: " + currentState());
        }

        if (mCheck) {
            try {
                Uri mUri = Uri.parse(url);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                // NEW_TASK is needed because the activity is started from a Context rather than
                // from an activity; CLEAR_TOP brings an existing instance of the target to the
                // front.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mIntent);

                eventTrackerLazy.get().trackEvent("NotifyMessageContentUrlClicked", url,
                        logicData.message.getUuid(), eventPriority());
            } catch (Throwable e) {
                FileLog.e("NotifyLogic", "Failed to open web link", e);
                eventTrackerLazy.get().trackEvent("NotifyMessageContentUrlError", url,
                        logicData.message.getUuid(), eventPriority());
            }

            mState = LogicState.COMPLETED;

        } else mState = currentState();

        return mState;
    }

    /**
     * Opens a WEBLINK landing. A wrong type, a missing link or an empty URL throws inside the try,
     * so every failure, validation included, is tracked as WebLinkError. The result is COMPLETED
     * on every path.
     */
    private LogicState openLanding(final Landing landing) {
        try {
            if (landing.type != Landing.LandingType.WEBLINK) {
                throw new NotifyGcmMessage.IllegalContentException("No link for type " + landing.type);
            }
            final Landing.Link mLink = NotifyGcmMessage.requireNonNull(landing.weblink, "WebLink");
            final String url = NotifyGcmMessage.requireNotEmpty(mLink.url, "LinkUrl");
            Uri mUri = Uri.parse(url);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mIntent);

            eventTrackerLazy.get().trackEvent("NotifyMessageLandingOpened", landing.type,
                    logicData.message.getUuid(), eventPriority());
        } catch (Throwable e) {
            FileLog.e("NotifyLogic", "Failed to open web link", e);
            eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "WebLinkError",
                    logicData.message.getUuid(), eventPriority());
        }

        return LogicState.COMPLETED;
    }

    /**
     * Before the landing activity starts, every null stream is reopened from storage, because the
     * activity reads images through imageSource. If any URL has no stored content, the loop stops
     * and COMPLETED is returned without an event. On success the result is LANDED.
     */
    private LogicState openLandingActivity(final Landing mLanding, String actionId) {
        final Iterator<Map.Entry<String, InputStream>> mStreams = contentStreams.entrySet().iterator();
        boolean mSuccess = true;

        while (mStreams.hasNext()) {
            final Map.Entry<String, InputStream> entry = mStreams.next();
            if (entry.getValue() == null) {
                InputStream is = contentLoader.get().openStream(entry.getKey());
                if (is == null) {
                    mSuccess = false;
                    break;
                } else {
                    // Writing through the entry updates the map in place while it is being
                    // iterated, which avoids a concurrent modification.
                    entry.setValue(is);
                }
            }
        }

        if (!mSuccess) {
            return LogicState.COMPLETED;
        }

        try {
            Intent mIntent = new Intent(context, ImageAndTextActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The activity gets the notification key and the landing id; handleActivity,
            // handleOpen and handleDismiss later read that landing id back as "activity_id" from
            // the bundles it sends.
            mIntent.putExtra("notification_id", logicData.getKey());
            mIntent.putExtra("activity_id", actionId);
            context.startActivity(mIntent);
            if (mLanding.type == null) {
                // A null landing type is reported as ActivityError and gives COMPLETED through the
                // catch below.
                throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
            }
            eventTrackerLazy.get().trackEvent("NotifyMessageLandingOpened", mLanding.type,
                    logicData.message.getUuid(), eventPriority());
        } catch (Throwable e) {
            FileLog.e("NotifyLogic", "Failed to start activity", e);
            eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "ActivityError",
                    logicData.message.getUuid(), eventPriority());
            return LogicState.COMPLETED;
        }

        return LogicState.LANDED;
    }

    /**
     * Starts the app's own launcher activity. getLaunchIntentForPackage returns null when the
     * package has no launcher entry, which is logged and tracked as MainActivityError like a
     * thrown failure. The result is COMPLETED whether it succeeds or not.
     */
    private LogicState openMainActivity() {
        boolean mSuccess = false;
        try {

            Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (mIntent != null) {
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(mIntent);

                eventTrackerLazy.get().trackEvent("NotifyMessageLandingOpened",
                        Landing.LandingType.OPEN_MAIN,
                        logicData.message.getUuid(), eventPriority());

                mSuccess = true;
            } else {
                FileLog.e("NotifyLogic", "Failed to find main activity");
            }
        } catch (Throwable e) {
            FileLog.e("NotifyLogic", "Failed to start main activity", e);
        }

        if (!mSuccess) {
            eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "MainActivityError",
                    logicData.message.getUuid(), eventPriority());
        }

        return LogicState.COMPLETED;
    }

    /**
     * Opens a DEEPLINK landing. Activities in the app's own package that resolve the URI are tried
     * first with explicit intents. The implicit VIEW intent is fired only when none of them
     * started. Any validation or start failure is tracked as DeepLinkError, and the result is
     * COMPLETED on every path.
     */
    private LogicState openDeepLink(final Landing landing) {
        try {
            if (landing.type != Landing.LandingType.DEEPLINK) {
                throw new NotifyGcmMessage.IllegalContentException("No link for type " + landing.type);
            }
            final Landing.Link mLink = NotifyGcmMessage.requireNonNull(landing.deeplink, "Link");
            final String url = NotifyGcmMessage.requireNotEmpty(mLink.url, "LinkUrl");
            final Uri uri = Uri.parse(url);

            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Flags 0 lists all activities that match the intent; the loop below keeps only those
            // whose package equals the app's own.
            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
            final List<ActivityInfo> approvedActivities = new ArrayList<>(activities.size());
            for (final ResolveInfo resolveInfo : activities) {
                final ActivityInfo info = resolveInfo.activityInfo;
                // TextUtils.equals accepts nulls, so an entry without a package name is skipped
                // instead of throwing.
                if (info != null && TextUtils.equals(context.getPackageName(), info.packageName)) {
                    approvedActivities.add(info);
                }
            }

            FileLog.v("NotifyLogic", "Found activities for deep link: %s\n%s",
                    intent.getData(), approvedActivities);

            boolean started = false;
            Throwable error;
            for (final ActivityInfo info : approvedActivities) {
                try {
                    // Loading the class and using an explicit component sends the URI to that
                    // exact activity rather than letting the system choose among apps.
                    final Class<?> clazz = Class.forName(info.name);
                    final Intent launchIntent = new Intent(context, clazz);
                    launchIntent.setData(intent.getData());
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(launchIntent);

                    started = true;

                    FileLog.v("NotifyLogic", "Local activity %s launched for deep link: %s",
                            info.name, intent.getData());

                    break;
                } catch (Throwable e) {
                    error = e;
                }

                // Reached only after a failed attempt, because a successful start breaks out of
                // the loop before this log.
                FileLog.e("NotifyLogic", "Failed to open deep link with local ", error);
            }

            // Covers both an empty list of own activities and the case where every attempt failed;
            // the implicit intent may then open another app or a chooser.
            if (!started) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }

            // Tracked for the local and the implicit path alike, since both reach this line only
            // after startActivity returned.
            eventTrackerLazy.get().trackEvent("NotifyMessageLandingOpened", landing.type,
                    logicData.message.getUuid(), eventPriority());
        } catch (Throwable e) {
            FileLog.e("NotifyLogic", "Failed to open deep link", e);
            eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "DeepLinkError",
                    logicData.message.getUuid(), eventPriority());
        }

        return LogicState.COMPLETED;
    }

    /**
     * Runs actions in array order. CALLBACK builds and executes a request for the action name, and
     * a failure there is tracked as ContentFormatError and does not stop the loop. EVENT tracks
     * the action's name and value. A null type or an unsupported type throws and skips the
     * remaining actions. An empty array does nothing. The returned current state is ignored by
     * every caller.
     */
    private LogicState processActions(Action[] actions) throws NotifyGcmMessage.IllegalContentException {
        FileLog.v("NotifyLogic", "Process non visualized actions (count = %d)", actions.length);

        for (final Action action : actions) {
            if (action.type == null) {
                throw new NotifyGcmMessage.IllegalContentException("ActionType cannot be null!");
            }
            switch (action.type) {
                case CALLBACK:
                    try {
                        actionExecutor.execute(contentRequests.createCallbackRequest(NotifyGcmMessage.requireNotEmpty(action.name, "Name")));
                    } catch (Throwable e) {
                        eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "ContentFormatError",
                                logicData.message.getUuid(), eventPriority());
                        FileLog.e("NotifyLogic", e, "failed to execute callback url: %s", NotifyGcmMessage.requireNotEmpty(action.name, "Name"));
                    }
                    break;

                case EVENT:
                    eventTrackerLazy.get().trackEvent(NotifyGcmMessage.requireNotEmpty(action.name, "Name"), action.value,
                            logicData.message.getUuid(), eventPriority());
                    break;

                default:
                    throw new IllegalArgumentException("Type is not supported: " + action.type);
            }
        }

        return currentState();
    }

    /**
     * User actions count only in NOTIFIED and LANDED with a message present; otherwise the state
     * stays. The URL click message carries two arguments, the bundle at index 0 and the URL at
     * index 1. Content errors become IllegalArgumentException, which leaves handleMessage without
     * a state switch.
     */
    private LogicState handleAction(BusMessageType what, Message msg) {
        if (msg == null || currentState() != LogicState.NOTIFIED && currentState() != LogicState.LANDED) {
            // Ignore data if required //
            return currentState();
        }
        try {
            switch (what) {
                case NOTIFY_MANAGER_BUTTON_ACTION:
                    return handleButton(MessageBusUtils.getArg(msg, Bundle.class));
                case NOTIFY_MANAGER_OPEN_ACTION:
                    return handleOpen(MessageBusUtils.getArg(msg, Bundle.class));
                case NOTIFY_MANAGER_DISMISS_ACTION:
                    return handleDismiss(MessageBusUtils.getArg(msg, Bundle.class));
                case NOTIFY_MANAGER_URL_CLICK_ACTION:
                    return handleOpenUrl(MessageBusUtils.getArg(msg, Bundle.class, 0), MessageBusUtils.getArg(msg, String.class, 1));
                default:
                    return currentState();
            }
        } catch (NotifyGcmMessage.IllegalContentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Acts only on a content request whose URL is one of this notification's keys and whose logic
     * key matches this instance, since the bus delivers every request failure. An unrecoverable
     * error is tracked and ends the notification with COMPLETED. A recoverable one leaves the
     * state unchanged.
     */
    private LogicState handleRequestFailure(RequestBase action, Throwable error, Boolean recoverable) {
        if (action instanceof ContentApiRequest) {

            final ContentApiRequest contentAction = ((ContentApiRequest) action);
            final boolean foundUrl = contentStreams.containsKey(contentAction.getUrl());
            final boolean sameOwner = TextUtils.equals(logicData.getKey(), contentAction.getLogicKey());

            if (foundUrl && sameOwner) {
                if (!recoverable) {
                    FileLog.e("NotifyLogic", "Received an unrecoverable error %s for url: %s",
                            error, contentAction.getUrl());
                    eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "ContentDownloadError(General)",
                            logicData.message.getUuid(), eventPriority());
                } else {
                    return currentState();
                }
            } else {
                return currentState();
            }
        } else {
            return currentState();
        }

        return LogicState.COMPLETED;
    }

    /**
     * Sent when the notification bar reports the notification as blocked by the user; it is
     * tracked as BlockedByUser and ends in COMPLETED.
     */
    private LogicState handleBackEvent() {
        eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "BlockedByUser",
                logicData.message.getUuid(), eventPriority());
        return LogicState.COMPLETED;
    }

    /**
     * The landing activity could not render, so the notification is tracked as LandingRenderError
     * and ends in COMPLETED.
     */
    private LogicState handleLandingFailure() {
        eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "LandingRenderError",
                logicData.message.getUuid(), eventPriority());
        return LogicState.COMPLETED;
    }

    /**
     * A content request for this notification was removed. If its URL still has no stream, no
     * content arrived, so the removal is tracked as a timeout and the notification ends in
     * COMPLETED. When the stream is already present, or the request belongs to another URL or
     * notification, the state is unchanged.
     */
    private LogicState handleRequestRemoved(RequestBase action) {
        if (action instanceof ContentApiRequest) {

            final ContentApiRequest contentAction = ((ContentApiRequest) action);
            final boolean foundUrl = contentStreams.containsKey(contentAction.getUrl());
            final boolean sameOwner = TextUtils.equals(logicData.getKey(), contentAction.getLogicKey());

            if (foundUrl && sameOwner) {
                if (contentStreams.get(contentAction.getUrl()) == null) {
                    FileLog.e("NotifyLogic", "Action removed but no data stream for url: %s", contentAction.getUrl());
                    eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "ContentDownloadError(Timeout)",
                            logicData.message.getUuid(), eventPriority());
                } else {
                    return currentState();
                }
            } else {
                return currentState();
            }
        } else {
            return currentState();
        }

        return LogicState.COMPLETED;
    }

    /**
     * A successful response is stored only when its URL is one of this notification's keys and its
     * owner key matches. After that, any content response, matching or not, triggers the
     * completeness check. Example: with URLs A and B, a result for A leaves B null and keeps
     * WAITING_FOR_CONTENT; a later result for B fills both and calls showNotification.
     */
    private LogicState handleServerResult(ResponseBase result) {
        if (result instanceof ContentApiResponse) {

            final ContentApiResponse contentResult = (ContentApiResponse) result;
            final ContentApiRequest owner = contentResult.getOwner();

            if (contentResult.isOk() &&
                    contentStreams.containsKey(owner.getUrl()) &&
                    TextUtils.equals(logicData.getKey(), owner.getLogicKey())) {
                contentStreams.put(owner.getUrl(), contentResult.content);
            }

        } else {
            // Ignore data if not application result //
            return currentState();
        }

        Iterator<InputStream> mDataSet = contentStreams.values().iterator();
        while (mDataSet.hasNext()) {
            if (mDataSet.next() == null) {
                return currentState();
            }
        }

        return showNotification();
    }

    /**
     * Handles a tap on a toast button. In NOTIFIED the "button_index" extra defaults to -1, so a
     * missing or out-of-range index leaves the state unchanged. The button's landing id is
     * resolved against the notification's landing map and opened. The button actions run only when
     * that changes the state. In LANDED the button belongs to the landing activity and goes to
     * handleActivity.
     */
    private LogicState handleButton(Bundle message) throws NotifyGcmMessage.IllegalContentException {
        notificationBarManager.get().cancel(logicData.getKey());

        switch (currentState()) {
            case INITIAL:
            case WAITING_FOR_CONTENT:
            case POSTPONED:
            case WAITING_FOR_ACTION:
            case COMPLETED:
                return currentState();

            case NOTIFIED:

                final Notification mNotification = requireNotification();
                final Toast mToast = NotifyGcmMessage.requireNonNull(mNotification.toast, "Toast");
                final int buttonIndex = message.getInt("button_index", -1);

                // A null buttons array counts as empty, so an index of 0 with no buttons fails the
                // range test instead of throwing.
                if (buttonIndex < 0 || buttonIndex >= (mToast.buttons == null ? NotifyGcmMessage.emptyButtons() : mToast.buttons).length) {
                    return currentState();
                } else {
                    final Button mButton = (mToast.buttons == null ? NotifyGcmMessage.emptyButtons() : mToast.buttons)[buttonIndex];
                    final Landing buttonLanding = Notification.resolveLanding(mButton.landing, NotifyGcmMessage.requireNonNull(mNotification.landing, "LandingMap"));
                    // The raw landing id is passed on as the activity id, so an ACTIVITY landing
                    // can be identified again when its activity reports back.
                    final String actionId = NotifyGcmMessage.requireNotEmpty(mButton.landing, "Landing");

                    final LogicState mResult = openLanding(buttonLanding, actionId);

                    // currentState is still NOTIFIED here, because switchState runs only after
                    // this handler returns. Example: an ACTIVITY landing returning LANDED runs the
                    // actions, while an activity that could not open all its content returns
                    // COMPLETED and runs them too.
                    if (mResult != currentState()) {
                        processActions(mButton.actions == null ? NotifyGcmMessage.emptyActions() : mButton.actions);
                    }

                    return mResult;
                }

            case LANDED:
                return handleActivity(message);

            default:
                throw new IllegalArgumentException("State is not supported: " + currentState());
        }
    }

    /**
     * Opens a landing only in NOTIFIED or LANDED; in other states it returns the current state.
     * ACTIVITY, DEEPLINK, WEBLINK and OPEN_MAIN go to their openers. LANDED returns LANDED without
     * starting anything. DISMISS tracks a dismissal named after the current state and returns
     * COMPLETED. landingId is used only for ACTIVITY.
     */
    private LogicState openLanding(Landing landing, String landingId) throws NotifyGcmMessage.IllegalContentException {
        final boolean mActive;
        switch (currentState()) {
            case INITIAL:
            case WAITING_FOR_CONTENT:
            case POSTPONED:
            case WAITING_FOR_ACTION:
            case COMPLETED:
                mActive = false;
                break;
            case NOTIFIED:
            case LANDED:
                mActive = true;
                break;
            default:
                throw new IllegalArgumentException("State is not supported: " + currentState());
        }

        if (!mActive) {
            return currentState();
        }

        if (landing.type == null) {
            throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
        }
        switch (landing.type) {
            case ACTIVITY: {
                return openLandingActivity(landing, landingId);
            }
            case LANDED:
                return LogicState.LANDED;
            case DEEPLINK: {
                return openDeepLink(landing);
            }
            case WEBLINK: {
                return openLanding(landing);
            }
            case DISMISS: {
                switch (currentState()) {
                    case INITIAL:
                    case WAITING_FOR_CONTENT:
                    case POSTPONED:
                    case WAITING_FOR_ACTION:
                    case COMPLETED:
                        break;
                    case NOTIFIED:
                        eventTrackerLazy.get().trackEvent("NotifyMessageDismissed", "Toast",
                                logicData.message.getUuid(), eventPriority());
                        break;
                    case LANDED:
                        eventTrackerLazy.get().trackEvent("NotifyMessageDismissed", "ActivityClose",
                                logicData.message.getUuid(), eventPriority());
                        break;
                    default:
                        FileLog.e("NotifyLogic", "State is not supported: " + currentState());
                        throw new IllegalArgumentException("State is not supported");
                }
                return LogicState.COMPLETED;
            }
            case OPEN_MAIN: {
                return openMainActivity();
            }
            default:
                throw new IllegalArgumentException("Type is not supported: " + landing.type);
        }
    }

    /**
     * Handles a button tapped inside the landing activity. The "activity_id" extra names the
     * landing being shown. The names DISMISS and OPEN_MAIN, matched without case, select built-in
     * landings; any other id must be in the landing map. Only ACTIVITY landings have buttons here,
     * so other types leave the state unchanged. The button is then handled like a toast button.
     */
    private LogicState handleActivity(Bundle message) throws NotifyGcmMessage.IllegalContentException {
        final Notification mNotification = requireNotification();
        final String landingId = message.getString("activity_id");

        if (TextUtils.isEmpty(landingId)) {
            return currentState();
        }

        final Map<String, Landing> mLandingDictionary = NotifyGcmMessage.requireNonNull(mNotification.landing, "LandingMap");
        final Landing mLanding;
        if (mLandingDictionary == null || TextUtils.isEmpty(landingId)) {
            FileLog.e("ERROR", "%s - %s", landingId, mLandingDictionary);
            throw new NotifyGcmMessage.IllegalContentException("Landing must be configured");
        } else if (Landing.LandingType.DISMISS.name().equalsIgnoreCase(landingId)) {
            mLanding = NotifyGcmMessage.getDismissLanding();
        } else if (Landing.LandingType.OPEN_MAIN.name().equalsIgnoreCase(landingId)) {
            mLanding = NotifyGcmMessage.getOpenMainLanding();
        } else {
            mLanding = mLandingDictionary.get(landingId);
            if (mLanding == null) {
                throw new NotifyGcmMessage.IllegalContentException("Landing not found in dictionary");
            }
        }

        if (mLanding.type == null) {
            throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
        }
        if (mLanding.type != Landing.LandingType.ACTIVITY) {
            return currentState();
        }

        // The type is ACTIVITY at this point, so the activity content must be present or
        // IllegalContentException is thrown.
        final Landing.Activity mContent = mLanding.type == Landing.LandingType.ACTIVITY ? NotifyGcmMessage.requireNonNull(mLanding.activity, "Activity") : mLanding.activity;
        final int buttonIndex = message.getInt("button_index", -1);

        if (buttonIndex < 0 || buttonIndex >= (mContent.buttons == null ? NotifyGcmMessage.emptyButtons() : mContent.buttons).length) {
            return currentState();
        } else {
            final Button mButton = (mContent.buttons == null ? NotifyGcmMessage.emptyButtons() : mContent.buttons)[buttonIndex];
            final Landing buttonLanding = Notification.resolveLanding(mButton.landing, NotifyGcmMessage.requireNonNull(mNotification.landing, "LandingMap"));
            final String actionId = NotifyGcmMessage.requireNotEmpty(mButton.landing, "Landing");

            final LogicState mResult = openLanding(buttonLanding, actionId);

            // As with toast buttons, the button actions run only when opening the landing changes
            // the state.
            if (mResult != currentState()) {
                processActions(mButton.actions == null ? NotifyGcmMessage.emptyActions() : mButton.actions);
            }

            return mResult;
        }
    }

    /**
     * Cancels the bar entry, then tracks the dismissal and runs its dismiss actions. In NOTIFIED
     * these come from the toast. In LANDED they come from the landing activity named by
     * "activity_id", followed by its dismiss landing, which may start the main activity. The
     * result is COMPLETED in every state this method accepts.
     */
    private LogicState handleDismiss(Bundle message) throws NotifyGcmMessage.IllegalContentException {

        notificationBarManager.get().cancel(logicData.getKey());

        switch (currentState()) {
            case INITIAL:
            case WAITING_FOR_CONTENT:
            case POSTPONED:
            case WAITING_FOR_ACTION:
            case COMPLETED:
                break;

            case NOTIFIED: {
                final Notification mNotification = requireNotification();
                final Toast mToast = NotifyGcmMessage.requireNonNull(mNotification.toast, "Toast");

                eventTrackerLazy.get().trackEvent("NotifyMessageDismissed", "Toast",
                        logicData.message.getUuid(), eventPriority());

                processActions(mToast.dismiss_actions == null ? NotifyGcmMessage.emptyActions() : mToast.dismiss_actions);
                break;
            }
            case LANDED: {
                final Notification mNotification = requireNotification();
                final String landingId = message.getString("activity_id");

                if (!TextUtils.isEmpty(landingId)) {

                    final Map<String, Landing> mLandingDictionary = NotifyGcmMessage.requireNonNull(mNotification.landing, "LandingMap");
                    final Landing mLanding;
                    if (mLandingDictionary == null || TextUtils.isEmpty(landingId)) {
                        FileLog.e("ERROR", "%s - %s", landingId, mLandingDictionary);
                        throw new NotifyGcmMessage.IllegalContentException("Landing must be configured");
                    } else if (Landing.LandingType.DISMISS.name().equalsIgnoreCase(landingId)) {
                        mLanding = NotifyGcmMessage.getDismissLanding();
                    } else if (Landing.LandingType.OPEN_MAIN.name().equalsIgnoreCase(landingId)) {
                        mLanding = NotifyGcmMessage.getOpenMainLanding();
                    } else {
                        mLanding = mLandingDictionary.get(landingId);
                        if (mLanding == null) {
                            throw new NotifyGcmMessage.IllegalContentException("Landing not found in dictionary");
                        }
                    }

                    if (mLanding.type == null) {
                        throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                    }
                    if (mLanding.type != Landing.LandingType.ACTIVITY) {
                        break;
                    }

                    // The type is ACTIVITY at this point, so the landing's activity content must
                    // be present or IllegalContentException is thrown.
                    final Landing.Activity mContent = mLanding.type == Landing.LandingType.ACTIVITY ? NotifyGcmMessage.requireNonNull(mLanding.activity, "Activity") : mLanding.activity;

                    eventTrackerLazy.get().trackEvent("NotifyMessageDismissed", "ActivityClose",
                            logicData.message.getUuid(), eventPriority());

                    processActions(mContent.dismiss_actions == null ? NotifyGcmMessage.emptyActions() : mContent.dismiss_actions);

                    // Only OPEN_MAIN is acted on for the dismiss landing; any other resolved type
                    // just lets the notification complete.
                    final Landing.LandingType dismissAction = Notification.resolveLanding(mContent.dismiss_landing, NotifyGcmMessage.requireNonNull(mNotification.landing, "LandingMap")).type;
                    if (dismissAction == null) {
                        throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                    }
                    if (dismissAction == Landing.LandingType.OPEN_MAIN) {
                        openMainActivity();
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("State is not supported: " + currentState());
        }

        return LogicState.COMPLETED;
    }

    /**
     * In NOTIFIED, a tap on the toast opens the toast's landing, and its open actions run only
     * when that changes the state. In LANDED, the message comes from the landing activity: the
     * activity's open actions run and the state stays LANDED. Other states are left unchanged.
     */
    private LogicState handleOpen(Bundle message) throws NotifyGcmMessage.IllegalContentException {

        notificationBarManager.get().cancel(logicData.getKey());

        switch (currentState()) {
            case INITIAL:
            case WAITING_FOR_CONTENT:
            case POSTPONED:
            case WAITING_FOR_ACTION:
            case COMPLETED:
                return currentState();

            case NOTIFIED: {
                final Notification mNotification = requireNotification();
                final Toast mToast = NotifyGcmMessage.requireNonNull(mNotification.toast, "Toast");

                final Landing mLanding = Notification.resolveLanding(mToast.landing, NotifyGcmMessage.requireNonNull(mNotification.landing, "LandingMap"));
                final String actionId = NotifyGcmMessage.requireNotEmpty(mToast.landing, "Landing");

                final LogicState mResult = openLanding(mLanding, actionId);

                if (mResult != currentState()) {
                    processActions(mToast.open_actions == null ? NotifyGcmMessage.emptyActions() : mToast.open_actions);
                }

                return mResult;
            }
            case LANDED: {
                final Notification mNotification = requireNotification();
                final String landingId = message.getString("activity_id");

                if (!TextUtils.isEmpty(landingId)) {
                    final Map<String, Landing> mLandingDictionary = NotifyGcmMessage.requireNonNull(mNotification.landing, "LandingMap");
                    final Landing mLanding;
                    if (mLandingDictionary == null || TextUtils.isEmpty(landingId)) {
                        FileLog.e("ERROR", "%s - %s", landingId, mLandingDictionary);
                        throw new NotifyGcmMessage.IllegalContentException("Landing must be configured");
                    } else if (Landing.LandingType.DISMISS.name().equalsIgnoreCase(landingId)) {
                        mLanding = NotifyGcmMessage.getDismissLanding();
                    } else if (Landing.LandingType.OPEN_MAIN.name().equalsIgnoreCase(landingId)) {
                        mLanding = NotifyGcmMessage.getOpenMainLanding();
                    } else {
                        mLanding = mLandingDictionary.get(landingId);
                        if (mLanding == null) {
                            throw new NotifyGcmMessage.IllegalContentException("Landing not found in dictionary");
                        }
                    }
                    if (mLanding.type == null) {
                        throw new NotifyGcmMessage.IllegalContentException("Type cannot be null!");
                    }
                    if (mLanding.type != Landing.LandingType.ACTIVITY) {
                        break;
                    }
                    final Landing.Activity mContent = mLanding.type == Landing.LandingType.ACTIVITY ? NotifyGcmMessage.requireNonNull(mLanding.activity, "Activity") : mLanding.activity;
                    // The state does not change here, so these actions run each time the activity
                    // reports an open.
                    processActions(mContent.open_actions == null ? NotifyGcmMessage.emptyActions() : mContent.open_actions);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("State is not supported: " + currentState());
        }

        return currentState();
    }

    /**
     * A URL click counts only while a landing activity is shown (LANDED); in NOTIFIED and the
     * other states the click is ignored and the state kept.
     */
    private LogicState handleOpenUrl(Bundle message, String url) {
        notificationBarManager.get().cancel(logicData.getKey());

        switch (currentState()) {
            case INITIAL:
            case WAITING_FOR_CONTENT:
            case POSTPONED:
            case WAITING_FOR_ACTION:
            case NOTIFIED:
            case COMPLETED:
                return currentState();

            case LANDED:
                return openWebLink(url);

            default:
                throw new IllegalArgumentException("State is not supported: " + currentState());
        }
    }

    /**
     * With no content URLs the notification is shown at once. Otherwise one content request is
     * executed per URL, tagged with this notification's key, so handleServerResult,
     * handleRequestFailure and handleRequestRemoved can recognise the responses as their own. A
     * failure while building or executing any request ends in COMPLETED.
     */
    private LogicState startContentDownload() {
        if (contentStreams.isEmpty()) {
            return showNotification();
        }
        try {
            for (String url : contentStreams.keySet()) {
                actionExecutor.execute(contentRequests.createContentRequest(url, logicData.getKey()));
            }
        } catch (Throwable e) {
            FileLog.e("NotifyLogic", "Failed to download content", e);
            eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "ContentFormatError",
                    logicData.message.getUuid(), eventPriority());
            return LogicState.COMPLETED;
        }
        return LogicState.WAITING_FOR_CONTENT;
    }

    /**
     * First makes sure every URL has a stream, reopening stored content for null values. Then it
     * checks the required application state. Finally it shows the toast through the bar manager
     * and returns NOTIFIED. Missing content, a failed condition and any thrown error each end in
     * an event and a non-NOTIFIED state.
     */
    private LogicState showNotification() {
        final Iterator<Map.Entry<String, InputStream>> entries = contentStreams.entrySet().iterator();
        boolean mSuccess = true;

        while (entries.hasNext()) {
            final Map.Entry<String, InputStream> entry = entries.next();
            if (entry.getValue() == null) {
                InputStream is = contentLoader.get().openStream(entry.getKey());
                if (is == null) {
                    mSuccess = false;
                    break;
                } else {
                    entry.setValue(is);
                }
            }
        }

        if (!mSuccess) {
            FileLog.d("NotifyLogic", "No content found to restore notification %s", logicData.getKey());

            // With the restore flag on, missing content sends the logic back to INITIAL.
            // switchState then posts a fresh nextState pass, which checks the ttl and downloads
            // the content again. With the flag off the notification ends.
            if (!featureConfig.get().isTrackedKey("notify_restore_content")) {
                eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "ContentCacheError",
                        logicData.message.getUuid(), eventPriority());
                return LogicState.COMPLETED;
            } else {
                eventTrackerLazy.get().trackEvent("NotifyMessageRestoreStarted", "Content",
                        logicData.message.getUuid(), eventPriority());
                return LogicState.INITIAL;
            }
        }

        try {
            final AppSession mSession = appStateProvider.getSession();
            final Notification mNotification = requireNotification();
            if (mNotification.required_application_state == null) {
                throw new NotifyGcmMessage.IllegalContentException("required_application_state (AppStateCondition) cannot be null!");
            }
            final ApplicationState requiredState = mNotification.required_application_state;

            FileLog.v("NotifyLogic", "App state is foreground: %s, required state: %s",
                    mSession.foreground, requiredState);

            final ConditionResult validationResult;
            // Example: BACKGROUND while the session is in the foreground gives
            // REQUIRED_BACKGROUND. FOREGROUND in the foreground for 3000 ms with a minimum of 2000
            // gives OK. ANY skips both the foreground and the time checks.
            switch (requiredState) {
                case BACKGROUND: {
                    validationResult = mSession.foreground ?
                            ConditionResult.REQUIRED_BACKGROUND :
                            checkStateTime(mSession, mNotification.min_application_state_time, requiredState);
                    break;
                }
                case FOREGROUND: {
                    validationResult = !mSession.foreground ?
                            ConditionResult.REQUIRED_FOREGROUND :
                            checkStateTime(mSession, mNotification.min_application_state_time, requiredState);
                    break;
                }
                case ANY: {
                    validationResult = ConditionResult.OK;
                    break;
                }
                default: {
                    validationResult = ConditionResult.UNKNOWN;
                    break;
                }
            }

            // The rejection reason is sent as the event value, and the notification ends without
            // being shown.
            if (validationResult != ConditionResult.OK) {
                eventTrackerLazy.get().trackEvent("NotifyMessageRejected", validationResult.toString(),
                        logicData.message.getUuid(), eventPriority());
                return LogicState.COMPLETED;
            }

            // notifiedOnce is read before it is set, so the first show passes false and every
            // later restore of the same notification passes true.
            notificationBarManager.get().show(
                    new ContentNotification(context, imageSource, logicData.message, logicData.notifiedOnce));
            logicData.notifiedOnce = true;

        } catch (Throwable e) {
            eventTrackerLazy.get().trackEvent("NotifyMessageErrorType", "ToastBuildError",
                    logicData.message.getUuid(), eventPriority());
            return LogicState.COMPLETED;
        }

        return LogicState.NOTIFIED;
    }

    // System //
    final LogicState nextState() {
        switch (currentState()) {
            case INITIAL: {
                final NotifyGcmMessage message = logicData.message;
                final boolean mExpired = message.ttl != null && !featureConfig.get().isWithinRange(message.issue_time, message.ttl);
                if (mExpired) {
                    FileLog.d("NotifyLogic", "Notification has been expired by ttl");
                    notificationBarManager.get().cancel(logicData.getKey());
                    eventTrackerLazy.get().trackEvent("NotifyMessageExpiredTtl", currentState(),
                            logicData.message.getUuid(), eventPriority());
                    return LogicState.COMPLETED;
                } else {
                    // startContentDownload either shows the notification directly or issues the
                    // content requests and returns WAITING_FOR_CONTENT.
                    return startContentDownload();
                }
            }
            case WAITING_FOR_CONTENT: {
                final NotifyGcmMessage message = logicData.message;
                final boolean mExpired = message.ttl != null && !featureConfig.get().isWithinRange(message.issue_time, message.ttl);
                if (mExpired) {
                    FileLog.d("NotifyLogic", "Notification has been expired by ttl");
                    notificationBarManager.get().cancel(logicData.getKey());
                    eventTrackerLazy.get().trackEvent("NotifyMessageExpiredTtl", currentState(),
                            logicData.message.getUuid(), eventPriority());
                    return LogicState.COMPLETED;
                } else {
                    // Requests are issued again here, which covers a pass in which this state was
                    // reached but its responses were not received.
                    return startContentDownload();
                }
            }
            case COMPLETED:
                return currentState();
            case NOTIFIED: {
                if (featureConfig.get().isTrackedKey("notify_keep_toast")) {
                    FileLog.v("NotifyLogic", "Try restore toast notification (toast: %s)", true);
                    eventTrackerLazy.get().trackEvent("NotifyMessageRestoreStarted", "Toast",
                            logicData.message.getUuid(), eventPriority());
                    // showNotification reopens stored content and shows the toast again, passing
                    // notifiedOnce as true.
                    return showNotification();
                } else {
                    FileLog.d("NotifyLogic", "Toast restore is disabled (drop notification)");
                    return LogicState.COMPLETED;
                }
            }
            case LANDED: {
                if (featureConfig.get().isTrackedKey("notify_keep_toast")) {
                    FileLog.v("NotifyLogic", "Try restore toast notification (toast: %s)", false);
                    eventTrackerLazy.get().trackEvent("NotifyMessageRestoreStarted", "Activity",
                            logicData.message.getUuid(), eventPriority());
                    return showNotification();
                } else {
                    FileLog.d("NotifyLogic", "Toast restore is disabled (drop notification)");
                    return LogicState.COMPLETED;
                }
            }
            case WAITING_FOR_ACTION: {
                final NotifyGcmMessage message = logicData.message;
                final boolean mExpired = message.ttl != null && !featureConfig.get().isWithinRange(message.issue_time, message.ttl);
                if (mExpired) {
                    FileLog.d("NotifyLogic", "Notification has been expired by ttl");
                    notificationBarManager.get().cancel(logicData.getKey());
                    eventTrackerLazy.get().trackEvent("NotifyMessageExpiredTtl", currentState(),
                            logicData.message.getUuid(), eventPriority());
                    return LogicState.COMPLETED;
                } else {
                    return showNotification();
                }
            }
            case POSTPONED: {
                final NotifyGcmMessage message = logicData.message;
                final boolean mExpired = message.ttl != null && !featureConfig.get().isWithinRange(message.issue_time, message.ttl);
                if (mExpired) {
                    FileLog.d("NotifyLogic", "Notification has been expired by ttl");
                    notificationBarManager.get().cancel(logicData.getKey());
                    eventTrackerLazy.get().trackEvent("NotifyMessageExpiredTtl", currentState(),
                            logicData.message.getUuid(), eventPriority());
                    return LogicState.COMPLETED;
                } else {
                    // An unexpired postponed notification keeps waiting; nothing in this class
                    // moves it on without a later message.
                    return currentState();
                }
            }
            default:
                throw new IllegalArgumentException("State is not supported " + currentState());
        }
    }

    /**
     * Returns false and does nothing when the state is unchanged. Otherwise the state is stored
     * before the side effects, so the released resources, the posted step and bus listeners all
     * see the new state. COMPLETED drops the cached bitmaps for every content URL and closes every
     * open stream. The map entries stay, holding closed streams.
     */
    final boolean switchState(LogicState state) {
        if (state != currentState()) {
            LogicState from = currentState();
            logicData.state = state;

            FileLog.d("NotifyLogic", "Switch from %s to %s", from, state);
            eventTrackerLazy.get().trackEvent("NotifyMessageStateChanged", state.toString(),
                    logicData.message.getUuid(), eventPriority());

            if (state == LogicState.COMPLETED) {
                FileLog.d("NotifyLogic", "Release content data");
                for (Map.Entry<String, InputStream> entry : contentStreams.entrySet()) {
                    if (imageCache == null) {
                        // Created even here so that remove can run; a cache built now starts
                        // empty.
                        imageCache = new BitmapCache(this);
                    }

                    imageCache.remove(entry.getKey());

                    if (entry.getValue() != null) {
                        try {
                            // A failure to close one stream is logged and does not stop the
                            // release of the others.
                            entry.getValue().close();
                        } catch (IOException e) {
                            FileLog.e("NotifyLogic", e, "Failed to release resource for key: %s", entry.getKey());
                        }
                    }
                }
            }

            // Re-entering INITIAL from another state posts the next step to the dispatcher instead
            // of recursing, so this switch, including the bus post below, finishes first.
            if (from != LogicState.INITIAL && state == LogicState.INITIAL) {
                apiManager.getDispatcher().post(new Runnable() {
                    @Override
                    public void run() {
                        switchState(nextState());
                    }
                });
            }

            // Listeners learn only the notification key and must read the new state themselves.
            messageBus.post(MessageBusUtils.createOneArg(BusMessageType.NOTIFY_LOGIC_STATE_CHANGED,
                    logicData.getKey()));

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns whether the message was handled, except for the action and server group, which
     * returns whether the state changed. In WAITING_FOR_CONTENT, server messages go to their
     * handlers after a ttl check, and user actions keep the state. In NOTIFIED and LANDED, actions
     * go to handleAction. In any other state, the message simply triggers nextState. Types outside
     * the switch return false.
     */
    @Override
    public final boolean handleMessage(Message message) {
        final BusMessageType aWhat = MessageBusUtils.getType(message, "NotifyLogic");
        final LogicState nextState;

        switch (aWhat) {
            case NOTIFY_MANAGER_BUTTON_ACTION:
            case NOTIFY_MANAGER_OPEN_ACTION:
            case NOTIFY_MANAGER_DISMISS_ACTION:
            case NOTIFY_MANAGER_URL_CLICK_ACTION:
            case SERVER_ACTION_REMOVED:
            case SERVER_ACTION_FAILURE:
            case SERVER_ACTION_RESULT: {
                switch (currentState()) {
                    case WAITING_FOR_CONTENT: {
                        final NotifyGcmMessage gcmMessage = logicData.message;
                        final boolean mExpired = gcmMessage.ttl != null && !featureConfig.get().isWithinRange(gcmMessage.issue_time, gcmMessage.ttl);
                        if (mExpired) {
                            FileLog.d("NotifyLogic", "Notification has been expired by ttl");
                            notificationBarManager.get().cancel(logicData.getKey());
                            eventTrackerLazy.get().trackEvent("NotifyMessageExpiredTtl", currentState(),
                                    logicData.message.getUuid(), eventPriority());
                            nextState = LogicState.COMPLETED;
                        } else if (message == null) {
                            nextState = startContentDownload();
                        } else {
                            // User action types fall to the default here, so a tap that arrives
                            // while content is still loading leaves the state unchanged.
                            switch (aWhat) {
                                case SERVER_ACTION_REMOVED:
                                    nextState = handleRequestRemoved(MessageBusUtils.getArg(message, RequestBase.class));
                                    break;
                                case SERVER_ACTION_FAILURE:
                                    // A failure message carries the request, the error and the
                                    // recoverable flag at indices 0, 1 and 2.
                                    nextState = handleRequestFailure(MessageBusUtils.getArg(message, RequestBase.class, 0),
                                            MessageBusUtils.getArg(message, Throwable.class, 1),
                                            MessageBusUtils.getArg(message, Boolean.class, 2));
                                    break;
                                case SERVER_ACTION_RESULT:
                                    nextState = handleServerResult(MessageBusUtils.getArg(message, ResponseBase.class));
                                    break;
                                default:
                                    nextState = currentState();
                                    break;
                            }
                        }
                        break;
                    }
                    case NOTIFIED:
                    case LANDED:
                        // handleAction itself ignores the message in states other than NOTIFIED
                        // and LANDED, which cannot happen on this path.
                        nextState = message != null ? handleAction(aWhat, message) : nextState();
                        break;
                    default:
                        nextState = nextState();
                        break;
                }
                break;
            }
            case NOTIFY_MANAGER_LANDING_RENDER_FAILED: {
                switchState(handleLandingFailure());
                return true;
            }
            case NOTIFY_MANAGER_LANDING_CLOSED: {
                // With notify_keep_activity on, closing the landing activity matters only in
                // LANDED; in any other state the message is consumed without a state change.
                if (featureConfig.get().isTrackedKey("notify_keep_activity")) {
                    if (currentState() == LogicState.LANDED) {
                        // In the LANDED state this restores the toast or drops the notification
                        nextState = nextState();
                    } else {
                        return true;
                    }
                } else {
                    // Skipping the event in COMPLETED keeps a second close from being tracked as
                    // another dismissal.
                    if (currentState() != LogicState.COMPLETED) {
                        eventTrackerLazy.get().trackEvent("NotifyMessageDismissed", "ActivityHide",
                                logicData.message.getUuid(), eventPriority());
                        switchState(LogicState.COMPLETED);
                    }
                    return true;
                }
                break;
            }
            case NOTIFY_MANAGER_REQUEST_DATA: {
                // The callback is the argument at index 1; it receives the message and image
                // loader while LANDED, and two nulls in any other state.
                final MessageCallback callback = MessageBusUtils.getArg(message, MessageCallback.class, 1);
                switch (currentState()) {
                    case LANDED: {
                        // Passing imageSource lets the landing activity decode images from this
                        // notification's own streams through the shared cache.
                        callback.onMessage(logicData.message, imageSource);
                        break;
                    }
                    default: {
                        callback.onMessage(null, null);
                        break;
                    }
                }
                return true;
            }
            case NOTIFICATION_BAR_MANAGER_BLOCKED_BY_USER:
                switchState(handleBackEvent());
                return true;
            default: {
                return false;
            }
        }
        // A handled message that leaves the state as it was returns false here.
        return switchState(nextState);
    }
}
