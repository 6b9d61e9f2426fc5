/*
 * Routes typed messages between the library's parts on one dedicated thread. register records
 * handlers for each BusMessageType under a lock. post hands the Message to the dispatcher thread,
 * whose looper calls handleMessage here. handleMessage looks up the type's handlers and calls each
 * one. When a handler fails, the failure becomes a new API_INTERNAL_SILENT_EXCEPTION message on
 * the same bus, so handlers of that type see errors from all the others.
 */
package ru.pelraro.notify.core.api;

import android.os.Message;
import android.util.Pair;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.DispatcherHandler;
import ru.pelraro.notify.core.utils.components.MessageBus;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;
import ru.pelraro.notify.core.utils.components.MessageHandler;

/**
 * The bus: posted messages are queued on the library's dispatcher thread, where each goes to every
 * handler registered for its type, in registration order.
 */
final class MessageBusImpl implements MessageBus, MessageHandler {
    private static final String TAG = "MessageBus";

    /**
     * The lists are copy-on-write, so handleMessage can iterate one outside the lock while
     * register adds to it. The EnumMap itself is guarded by synchronized(handlers).
     */
    private final EnumMap<BusMessageType, CopyOnWriteArrayList<MessageHandler>> handlers =
            new EnumMap<>(BusMessageType.class);
    private final ComponentDispatcher dispatcher;

    MessageBusImpl(Thread.UncaughtExceptionHandler exceptionHandler) {
        dispatcher = new ComponentDispatcher("libnotify_dispatcher", this, exceptionHandler);
    }

    DispatcherHandler getDispatcher() {
        return dispatcher.getDispatcher();
    }

    @Override
    public void register(List<BusMessageType> types, MessageHandler handler) {
        synchronized (handlers) {
            for (BusMessageType type : types) {
                CopyOnWriteArrayList<MessageHandler> list = handlers.get(type);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    handlers.put(type, list);
                }
                // addIfAbsent stops a handler that is registered twice for one type from getting
                // each message twice.
                list.addIfAbsent(handler);
            }
        }
    }

    @Override
    public void post(Message message) {
        dispatcher.getDispatcher().sendMessage(message);
    }

    /**
     * Runs on the dispatcher thread. A handler that throws is logged and reported as a silent
     * exception, and the other handlers still get the message.
     */
    @Override
    public boolean handleMessage(Message message) {
        // message.what must be a BusMessageType ordinal. Any other value throws
        // ArrayIndexOutOfBoundsException here, on the dispatcher thread.
        final BusMessageType type = BusMessageType.values()[message.what];
        final List<MessageHandler> list;
        synchronized (handlers) {
            list = handlers.get(type);
        }
        if (list == null) {
            FileLog.v(TAG, "no handlers for %s", type);
            return false;
        }
        boolean handled = false;
        for (MessageHandler handler : list) {
            try {
                // The |= operator keeps calling the remaining handlers even after one returns
                // true. The result is true if any handler handled the message.
                handled |= handler.handleMessage(message);
            } catch (Throwable e) {
                FileLog.e(TAG, e, "handler %s failed on %s", handler, type);
                // A failure while handling a silent-exception report is only logged and not
                // reposted. Without this check, a failing handler of that type would post itself a
                // new report on every failure.
                if (type != BusMessageType.API_INTERNAL_SILENT_EXCEPTION) {
                    post(MessageBusUtils.createOneArg(BusMessageType.API_INTERNAL_SILENT_EXCEPTION,
                            new Pair<>(Thread.currentThread(), e)));
                }
            }
        }
        return handled;
    }
}
