// Stand-in for firebase-messaging's RemoteMessage (Firebase messaging is not served here): a push
// message as a Bundle, the sender under "from" and every other string entry as message data. The
// host (or a test) builds one from a Bundle to deliver it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    static final String KEY_FROM = "from";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !KEY_FROM.equals(key)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
