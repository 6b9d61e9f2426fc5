package ru.pelraro.notify.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for reporting failures that must not stop the library.
 */
public final class DebugUtils {
    private DebugUtils() {
    }

    /**
     * The thread name and stack trace of the throwable, cut to maxLength characters.
     */
    public static String exceptionStacktraceToString(Throwable throwable, Thread thread, int maxLength) {
        final StringWriter writer = new StringWriter();
        if (thread != null) {
            writer.append(thread.getName()).append(": ");
        }
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(writer));
        }
        final String text = writer.toString();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /**
     * Logs the failure instead of throwing it.
     */
    public static void safeThrow(String tag, String message, Throwable throwable) {
        FileLog.e(tag, message, throwable);
    }
}
