// Stand-in for FirebaseInstanceId (firebase-iid): the real one gets its token from Google's servers,
// which can't be reached here. This one issues the token itself, once per install, keeps it in the
// default app's preferences until deleteInstanceId, and tells the app's messaging service of each
// new token (onNewToken), as the real SDK does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token()));
    }

    /** One token serves every sender and scope of this install. */
    public String getToken(String senderId, String scope) throws IOException {
        return token();
    }

    public void deleteInstanceId() throws IOException {
        synchronized (FirebaseInstanceId.class) {
            preferences().edit().remove(KEY_TOKEN).commit();
        }
    }

    private String token() {
        String token;
        synchronized (FirebaseInstanceId.class) {
            token = preferences().getString(KEY_TOKEN, null);
            if (token != null) {
                return token;
            }
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");
            preferences().edit().putString(KEY_TOKEN, token).commit();
        }
        notifyNewToken(token);
        return token;
    }

    private void notifyNewToken(String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            intent.setClassName(context, services.get(0).serviceInfo.name)
                    .setAction(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
            context.startService(intent);
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
