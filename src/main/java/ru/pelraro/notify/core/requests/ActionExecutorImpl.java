/*
 * Runs requests off the caller's thread and reports each outcome on the message bus. execute turns
 * a request into a descriptor, refuses it while an equal one is pending, records it in the pending
 * map and in storage, and hands it to the pool; runRequest then calls it under a wake lock and
 * finishes it, schedules a delayed resubmit through the dispatcher, or drops it. The pending map
 * is the shared state, and every change to it is saved under its monitor. initialize has to run
 * before the first execute, because each save overwrites the stored list with only the requests
 * now in memory.
 */
package ru.pelraro.notify.core.requests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.LockManager;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.ServerException;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Runs requests on a small thread pool. A request equal to one still pending (same kind and data)
 * is not run twice. Pending requests are kept in the storage, so those not finished when the
 * process ends are run again on the next start. A failure that may pass (I/O error, 5xx) is
 * retried after a growing delay; after the last try the request is removed.
 */
final class ActionExecutorImpl implements ActionExecutor {
    private static final String TAG = "ActionExecutor";
    private static final String PENDING_KEY = "action_executor_pending";
    /**
     * Counts the first try, so a request runs at most three times: two retries.
     */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Base delay, doubled for each later retry.
     */
    private static final long RETRY_DELAY_MS = 5000L;

    private final ApiManager apiManager;
    private final KeyValueStorage storage;
    private final MessageBus messageBus;
    private final LockManager lockManager;
    private final ActionFactory actionFactory;
    /**
     * Two threads, so at most two requests run at the same time.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Keyed by type and data. Insertion order is kept, so the saved array lists requests in the
     * order they were accepted. Guarded by its own monitor.
     */
    private final LinkedHashMap<String, ActionDescriptor> pending = new LinkedHashMap<>();

    ActionExecutorImpl(ApiManager apiManager, KeyValueStorage storage, MessageBus messageBus,
                       LockManager lockManager, ActionFactory actionFactory) {
        this.apiManager = apiManager;
        this.storage = storage;
        this.messageBus = messageBus;
        this.lockManager = lockManager;
        this.actionFactory = actionFactory;
    }

    /**
     * Runs again the requests left pending by the previous process.
     */
    @Override
    public void initialize() {
        final String json = storage.getValue(PENDING_KEY);
        if (json == null) {
            return;
        }
        // The stored list is dropped before replay, and entries that replay puts back through
        // execute are saved again, so an entry that fails to parse or rebuild is not kept for the
        // next start.
        storage.removeValue(PENDING_KEY).commit();
        try {
            // A list that fails to parse skips the whole loop and is logged below; a failure for
            // one entry is caught inside, so the rest still run.
            for (ActionDescriptor descriptor : JsonParser.fromJson(json, ActionDescriptor[].class)) {
                try {
                    execute(actionFactory.createRequest(descriptor));
                } catch (RuntimeException e) {
                    FileLog.e(TAG, "Failed to restore a request", e);
                }
            }
        } catch (RuntimeException e) {
            FileLog.e(TAG, "Failed to restore pending requests", e);
        }
    }

    @Override
    public void execute(RequestBase request) {
        final ActionDescriptor descriptor = actionFactory.createDescriptor(request);
        // Two requests with the same type and the same serialized JSON give one key, so the second
        // is dropped while the first is pending, including while it waits for a retry.
        final String key = descriptor.type + ":" + descriptor.getData().json;
        synchronized (pending) {
            if (pending.containsKey(key)) {
                FileLog.v(TAG, "Request %s is already pending", request);
                return;
            }
            pending.put(key, descriptor);
            savePending();
        }
        // Submitted outside the lock as attempt 1, so a slow pool never blocks other callers on
        // the pending monitor.
        submit(request, key, 1);
    }

    /**
     * Callers hold the pending monitor. The whole list is rewritten each time, and commit saves it
     * in the background.
     */
    private void savePending() {
        storage.putValue(PENDING_KEY, JsonParser.toJson(new ArrayList<>(pending.values()))).commit();
    }

    /**
     * Once the key is gone, an equal request is accepted again.
     */
    private void finish(String key) {
        synchronized (pending) {
            pending.remove(key);
            savePending();
        }
    }

    private void submit(final RequestBase request, final String key, final int attempt) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runRequest(request, key, attempt);
            }
        });
    }

    private void runRequest(final RequestBase request, final String key, final int attempt) {
        // The request object is the lock owner. With false and 0 the lock lapses after the lock
        // manager's default if it is never released.
        lockManager.acquireLock(request, false, 0);
        try {
            final ResponseBase response = request.execute();
            // Finished before the result is posted, so a listener that sends the same request
            // again is not refused as a duplicate.
            finish(key);
            messageBus.post(MessageBusUtils.createOneArg(BusMessageType.SERVER_ACTION_RESULT, response));
        } catch (Throwable e) {
            // For example, a 503 status or a dropped connection is retried, while a 404 or an
            // empty answer (ClientException) ends the request at once.
            final boolean recoverable = e instanceof IOException
                    || (e instanceof ServerException && ((ServerException) e).getStatusCode() >= 500);
            FileLog.e(TAG, e, "Request %s failed (attempt %d, recoverable: %s)", request, attempt, recoverable);
            // Posted on every failed attempt, including those that will be retried. The arguments
            // are the request, the throwable and the recoverable flag.
            messageBus.post(MessageBusUtils.createMultipleArgs(BusMessageType.SERVER_ACTION_FAILURE,
                    new Object[]{request, e, recoverable}));
            if (!recoverable) {
                finish(key);
            } else if (attempt < MAX_ATTEMPTS) {
                // The wait runs on the dispatcher and then goes back to the pool. After attempt 1
                // it is 5000 << 0 = 5000 ms; after attempt 2 it is 5000 << 1 = 10000 ms.
                apiManager.getDispatcher().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submit(request, key, attempt + 1);
                    }
                }, RETRY_DELAY_MS << (attempt - 1));
            } else {
                // Only a recoverable failure that has used all three attempts posts the removal
                // message; a failure that cannot pass just ends here.
                finish(key);
                messageBus.post(MessageBusUtils.createOneArg(BusMessageType.SERVER_ACTION_REMOVED, request));
            }
        } finally {
            // Released even on failure, so the CPU is not held awake during the retry wait.
            lockManager.releaseLock(request);
        }
    }
}
