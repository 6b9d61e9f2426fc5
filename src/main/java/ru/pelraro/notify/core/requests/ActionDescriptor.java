package ru.pelraro.notify.core.requests;

import ru.pelraro.notify.core.utils.Gsonable;

/**
 * A request in stored form: its kind and its serialized data.
 */
public final class ActionDescriptor implements Gsonable {
    public enum Type {
        INSTANCE,
        EVENTS,
        CONTENT,
        CALLBACK,
        NOTIFY_PUSH_STATUS
    }

    public final Type type;
    private final RequestSerializedData data;

    private ActionDescriptor() { /* For GSON */
        type = null;
        data = null;
    }

    public ActionDescriptor(Type type, RequestSerializedData data) {
        this.type = type;
        this.data = data;
    }

    public RequestSerializedData getData() {
        return data;
    }
}
