/*
 * Holds the payload for a push status report (push id, status and timestamp) and builds its
 * persistent id from all three values.
 */
package ru.pelraro.libnotify.requests;

import java.util.Locale;

import ru.pelraro.notify.core.requests.RequestPersistentId;
import ru.pelraro.notify.core.utils.Gsonable;

class NotifyPushStatusData implements RequestPersistentId, Gsonable {
    final String id;
    final long timestamp;
    final String status;

    NotifyPushStatusData(String pushId, String pushState, long ts) {
        id = pushId;
        status = pushState;
        timestamp = ts;
    }

    /**
     * Gives the JSON parser an empty instance to fill when a stored payload is restored.
     */
    private NotifyPushStatusData() {
        id = null;
        timestamp = 0;
        status = null;
    }

    @Override
    public String getId() {
        // Id "a", status "read" and ts 5 give "push_status_a_read_5"; null fields print as "null".
        return String.format(Locale.US, "push_status_%s_%s_%d", id, status, timestamp);
    }
}
