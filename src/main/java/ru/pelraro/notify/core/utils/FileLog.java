/*
 * Central logging for the library. Each method formats its message once, writes it to logcat, then
 * passes the same text to the host's LogReceiver if one is set. The receiver sits in a volatile
 * field, and every call copies it to a local before using it. That lets setLogReceiver run on any
 * thread without a call seeing the field turn null between its check and its use.
 */
package ru.pelraro.notify.core.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * The library's log: writes to logcat and, when the host set one, to its LogReceiver. Messages
 * with arguments are String.format patterns.
 */
public final class FileLog {
    private static volatile LogReceiver logReceiver;

    private FileLog() {
    }

    public static void setLogReceiver(LogReceiver receiver) {
        logReceiver = receiver;
    }

    private static String format(String format, Object... args) {
        // Without arguments the text is used as it is, so a message containing a percent sign is
        // never parsed as a pattern.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            // Locale.US keeps numbers in the same form whatever the device's locale.
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            // A pattern that does not fit its arguments gives the raw pattern followed by the
            // arguments, e.g. "%d" with "x" gives "%d [x]", instead of throwing from a log call.
            return format + " " + Arrays.toString(args);
        }
    }

    public static void v(String tag, String format, Object... args) {
        final String message = format(format, args);
        Log.v(tag, message);
        final LogReceiver receiver = logReceiver;
        if (receiver != null) {
            receiver.v(tag, message);
        }
    }

    public static void d(String tag, String format, Object... args) {
        final String message = format(format, args);
        Log.d(tag, message);
        final LogReceiver receiver = logReceiver;
        if (receiver != null) {
            receiver.d(tag, message);
        }
    }

    public static void e(String tag, String format, Object... args) {
        // The cast to Throwable selects the three-argument overload with a null throwable, rather
        // than this varargs method calling itself.
        e(tag, format(format, args), (Throwable) null);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        final LogReceiver receiver = logReceiver;
        if (receiver != null) {
            receiver.e(tag, message, throwable);
        }
    }

    public static void e(String tag, Throwable throwable, String format, Object... args) {
        e(tag, format(format, args), throwable);
    }
}
