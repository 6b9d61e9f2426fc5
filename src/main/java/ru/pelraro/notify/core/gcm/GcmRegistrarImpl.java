/*
 * Keeps the push token for the library's sender id in the key-value settings and refreshes it on
 * request. initialize registers for GCM_REFRESH_TOKEN and posts one if no token is stored. Each
 * such message queues refresh on a private single-thread executor, so token fetches never overlap
 * and never block the bus thread. refresh holds a LockManager lock while it asks IdProvider for a
 * token. It then either stores the token and posts GCM_TOKEN_UPDATED, or reports the failure and
 * may schedule a delayed retry.
 */
package ru.pelraro.notify.core.gcm;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dagger.Lazy;

import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.api.ResourceParamsBase;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.LockManager;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageHandler;

/**
 * Gets the push token for the library's sender id on GCM_REFRESH_TOKEN, keeps it in the settings
 * and posts GCM_TOKEN_UPDATED. A failed try is reported with GCM_TOKEN_UPDATE_FAILED and retried
 * up to MAX_ATTEMPTS times; a missing push service is reported with
 * GCM_NO_GOOGLE_PLAY_SERVICES_INSTALLED.
 */
public final class GcmRegistrarImpl implements GcmRegistrar, MessageHandler {
    private static final String TAG = "GcmRegistrar";
    private static final String TOKEN_KEY = "gcm_registration_id";
    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 30000L;

    private final Context context;
    private final LockManager lockManager;
    private final ApiManager apiManager;
    private final MessageBus messageBus;
    private final ResourceParamsBase params;
    private final Lazy<KeyValueStorage> settings;
    /**
     * With a single thread, refresh calls run one at a time in arrival order. This also keeps
     * failedAttempts free of races, since only refresh touches it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counts failures in a row. It is reset to 0 on success, and again once the final failure of a
     * series has been reported.
     */
    private int failedAttempts;

    GcmRegistrarImpl(Context context, LockManager lockManager, ApiManager apiManager, MessageBus messageBus,
                     ResourceParamsBase params, Lazy<KeyValueStorage> settings) {
        this.context = context;
        this.lockManager = lockManager;
        this.apiManager = apiManager;
        this.messageBus = messageBus;
        this.params = params;
        this.settings = settings;
    }

    /**
     * Registers for refresh requests and asks for a token at once when none is kept yet.
     */
    @Override
    public void initialize() {
        messageBus.register(Collections.singletonList(BusMessageType.GCM_REFRESH_TOKEN), this);
        // Without a stored token, the first refresh starts at once. With a stored token, that
        // token is kept until someone posts GCM_REFRESH_TOKEN.
        if (!isRegistered()) {
            messageBus.post(MessageBusUtils.createOneArg(BusMessageType.GCM_REFRESH_TOKEN, null));
        }
    }

    @Override
    public String getRegistrationId() {
        return settings.get().getValue(TOKEN_KEY);
    }

    @Override
    public boolean isRegistered() {
        return !TextUtils.isEmpty(getRegistrationId());
    }

    @Override
    public boolean handleMessage(Message message) {
        if (MessageBusUtils.getType(message, TAG) != BusMessageType.GCM_REFRESH_TOKEN) {
            return false;
        }
        // The token fetch can block on the network, so it leaves the dispatcher thread. Returning
        // true marks the message as handled before the fetch finishes.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        return true;
    }

    private void refresh() {
        // The lock is held for the whole fetch and released in finally, whatever the outcome.
        lockManager.acquireLock(this, false, 0);
        try {
            final String token = IdProvider.getId(context, params.getServerId());
            if (TextUtils.isEmpty(token)) {
                // An empty token is treated like an I/O failure, so it takes the same
                // report-and-retry path.
                throw new IOException("Empty push token");
            }
            failedAttempts = 0;
            // The token is stored and committed before GCM_TOKEN_UPDATED is posted, so a listener
            // that calls getRegistrationId sees the new value.
            settings.get().putValue(TOKEN_KEY, token).commitSync();
            FileLog.d(TAG, "push token obtained");
            messageBus.post(MessageBusUtils.createOneArg(BusMessageType.GCM_TOKEN_UPDATED, null));
        } catch (IOException e) {
            failedAttempts++;
            // maxAttempt tells listeners whether this failure ends the series. With MAX_ATTEMPTS
            // at 3, the third failure in a row sends true and schedules no retry.
            final boolean maxAttempt = failedAttempts >= MAX_ATTEMPTS;
            messageBus.post(MessageBusUtils.createMultipleArgs(BusMessageType.GCM_TOKEN_UPDATE_FAILED,
                    new Object[]{e, maxAttempt}));
            if (maxAttempt) {
                // The reset lets a later GCM_REFRESH_TOKEN start a fresh series of up to three
                // tries.
                failedAttempts = 0;
            } else {
                // The retry delay grows with each failure: 30000 ms after the first, 60000 ms
                // after the second. The retry goes through the API manager's dispatcher as a
                // delayed GCM_REFRESH_TOKEN.
                apiManager.getDispatcher().sendMessageDelayed(
                        MessageBusUtils.createOneArg(BusMessageType.GCM_REFRESH_TOKEN, null),
                        RETRY_DELAY_MS * failedAttempts);
            }
        } catch (RuntimeException e) {
            // The push service itself is not there (e.g. not set up in this application).
            FileLog.e(TAG, "Push service is not available", e);
            // Runtime failures are not retried. A single report is posted, and failedAttempts is
            // left unchanged.
            messageBus.post(MessageBusUtils.createOneArg(BusMessageType.GCM_NO_GOOGLE_PLAY_SERVICES_INSTALLED, e.toString()));
        } finally {
            lockManager.releaseLock(this);
        }
    }
}
