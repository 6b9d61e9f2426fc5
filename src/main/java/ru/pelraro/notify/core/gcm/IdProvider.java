/*
 * Static wrappers over Firebase Instance ID that fetch a token for a sender under the "FCM" scope,
 * or delete the instance ID, passing I/O failures on as IOException.
 */
package ru.pelraro.notify.core.gcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class IdProvider {

    private final static String DEFAULT_SCOPE = "FCM";

    public static void deleteId(Context context) throws IOException {
        FirebaseInstanceId.getInstance().deleteInstanceId();
    }

    public static String getId(Context context, String senderId) throws IOException {
        return FirebaseInstanceId.getInstance().getToken(senderId, DEFAULT_SCOPE);
    }
}
