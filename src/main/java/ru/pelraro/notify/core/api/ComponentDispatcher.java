package ru.pelraro.notify.core.api;

import android.os.HandlerThread;

import ru.pelraro.notify.core.utils.components.DispatcherHandler;
import ru.pelraro.notify.core.utils.components.MessageHandler;

/**
 * A named worker thread whose messages all go to one MessageHandler.
 */
public final class ComponentDispatcher {
    private final HandlerThread thread;
    private final DispatcherHandler dispatcher;

    public ComponentDispatcher(String threadName, MessageHandler handler,
                               Thread.UncaughtExceptionHandler exceptionHandler) {
        thread = new HandlerThread(threadName);
        thread.setUncaughtExceptionHandler(exceptionHandler);
        thread.start();
        dispatcher = new DispatcherHandler(thread.getLooper(), handler);
    }

    public DispatcherHandler getDispatcher() {
        return dispatcher;
    }

    public boolean isCurrentThread() {
        return dispatcher.isCurrentThread();
    }

    /**
     * Ends the thread after the messages already due are handled.
     */
    public void stop() {
        thread.quitSafely();
    }

    /**
     * Ends the thread at once, dropping queued messages.
     */
    public void shutdown() {
        thread.quit();
    }
}
