package ru.pelraro.notify.core.utils.components;

import android.os.Message;

import java.util.List;

/**
 * The library's message bus: every message posted is handed, on the dispatcher thread, to every
 * handler registered for its type.
 */
public interface MessageBus {
    void register(List<BusMessageType> types, MessageHandler handler);

    void post(Message message);
}
