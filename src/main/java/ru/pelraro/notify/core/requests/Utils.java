package ru.pelraro.notify.core.requests;

import ru.pelraro.notify.core.utils.FileLog;

/**
 * Request helpers.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Hands the request to the executor; a failure to do so is logged, not thrown.
     */
    public static void safeExecute(String tag, ActionExecutor executor, RequestBase request) {
        try {
            executor.execute(request);
        } catch (Throwable e) {
            FileLog.e(tag, "Failed to execute request " + request, e);
        }
    }
}
