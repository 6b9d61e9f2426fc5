package ru.pelraro.notify.core.utils.components;

import android.os.Message;

/**
 * Receiver of bus messages; returns true when it handled the message.
 */
public interface MessageHandler {
    boolean handleMessage(Message message);
}
