/*
 * Turns bus calls into Android Message objects and back. The builders put the type's ordinal in
 * what and the payload in obj. The readers index BusMessageType.values() with what, so a message
 * only reads correctly with the enum it was built from. They then cast obj, or one element of an
 * obj array, to the class the caller expects.
 */
package ru.pelraro.notify.core.utils.components;

import android.os.Message;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.pelraro.notify.core.utils.FileLog;

/**
 * Builds and reads bus messages: what is the type's ordinal, obj is the single argument or an
 * Object[] of several.
 */
public final class MessageBusUtils {

    public enum TraceType {
        NONE,
        EXTENDED
    }

    private MessageBusUtils() {
    }

    public static Message createOneArg(BusMessageType type, Object arg) {
        // Message.obtain takes a message from Android's shared pool rather than allocating one
        // each time.
        final Message message = Message.obtain();
        message.what = type.ordinal();
        message.obj = arg;
        return message;
    }

    /**
     * The array itself becomes obj, so its elements can only be read with the indexed getArg,
     * getArgList or getArgMap.
     */
    public static Message createMultipleArgs(BusMessageType type, Object[] args) {
        return createOneArg(type, args);
    }

    public static BusMessageType getType(Message message, String tag) {
        return getType(message, tag, TraceType.NONE);
    }

    public static BusMessageType getType(Message message, String tag, TraceType traceType) {
        // The ordinal picks the constant, e.g. what 2 gives the third one; a what outside the
        // enum's range throws ArrayIndexOutOfBoundsException.
        final BusMessageType type = BusMessageType.values()[message.what];
        if (traceType == TraceType.EXTENDED) {
            // An array payload is logged through Arrays.toString, so its elements show, e.g. "[a,
            // 5]", instead of the array's identity.
            FileLog.v(tag, "handle %s (%s)", type, message.obj instanceof Object[]
                    ? Arrays.toString((Object[]) message.obj) : message.obj);
        }
        return type;
    }

    public static <T> T getArg(Message message, Class<T> cls) {
        final T arg = getNullableArg(message, cls);
        // Only a null obj ends up here; an argument of another class already fails in cls.cast
        // with ClassCastException.
        if (arg == null) {
            throw new IllegalArgumentException("Message argument must be " + cls.getName());
        }
        return arg;
    }

    public static <T> T getNullableArg(Message message, Class<T> cls) {
        return cls.cast(message.obj);
    }

    /**
     * Reads argument index of a multiple-argument message; a null argument is returned as null.
     */
    public static <T> T getArg(Message message, Class<T> cls, int index) {
        // A one-argument message fails here with ClassCastException, and an index past the array's
        // end fails with ArrayIndexOutOfBoundsException.
        return cls.cast(((Object[]) message.obj)[index]);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getArgList(Message message, Class<T> cls) {
        // cls only fixes T for the caller; the only check made is that obj is a List, so an
        // element of another class fails where it is used.
        return (List<T>) getArg(message, List.class);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getArgList(Message message, Class<T> cls, int index) {
        return (List<T>) getArg(message, List.class, index);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> getArgMap(Message message, Class<K> keyClass, Class<V> valueClass, int index) {
        // The key and value classes are not checked against the entries; only the Map itself is
        // cast.
        return (Map<K, V>) getArg(message, Map.class, index);
    }
}
