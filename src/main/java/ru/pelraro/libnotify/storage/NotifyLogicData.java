/*
 * Persisted record of one push message's handling: its state, a notifiedOnce flag and the message
 * itself, keyed by push id and stamped with the message time.
 */
package ru.pelraro.libnotify.storage;

import ru.pelraro.libnotify.gcm.NotifyGcmMessage;
import ru.pelraro.notify.core.storage.PersistableObject;
import ru.pelraro.notify.core.utils.Gsonable;

class NotifyLogicData implements PersistableObject, Gsonable {

    LogicState state = LogicState.INITIAL;

    boolean notifiedOnce = false;

    NotifyGcmMessage message;

    private NotifyLogicData() { /* For GSON */ }

    NotifyLogicData(NotifyGcmMessage message) {
        this.message = message;
    }

    @Override
    public String getKey() {
        // Throws if message is still null, as after the no-argument constructor.
        return message.getPushId();
    }

    @Override
    public long getTimestamp() {
        return message.timestamp;
    }
}
