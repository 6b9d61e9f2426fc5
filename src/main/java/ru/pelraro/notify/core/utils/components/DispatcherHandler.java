package ru.pelraro.notify.core.utils.components;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

import ru.pelraro.notify.core.utils.FileLog;

/**
 * Handler of a dispatcher thread: every message it receives goes to one MessageHandler.
 */
public final class DispatcherHandler extends Handler {
    private final MessageHandler handler;

    public DispatcherHandler(Looper looper, MessageHandler handler) {
        super(looper);
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        handler.handleMessage(msg);
    }

    public boolean isCurrentThread() {
        return Looper.myLooper() == getLooper();
    }

    /**
     * Handles the message on the dispatcher thread and returns when it is done; on the dispatcher
     * thread itself it is handled at once. A copy is queued, because the message given may be the
     * one being dispatched right now.
     */
    public void postAndWait(Message message) {
        if (isCurrentThread()) {
            handler.handleMessage(message);
            return;
        }
        final Message copy = Message.obtain(message);
        final CountDownLatch done = new CountDownLatch(1);
        final boolean queued = post(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.handleMessage(copy);
                } finally {
                    done.countDown();
                }
            }
        });
        if (!queued) {
            FileLog.e("DispatcherHandler", "Dispatcher is stopped, message %d is dropped", message.what);
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
