// Stand-in for the MyTracker analytics SDK (not served here): nothing in the app reads events back,
// so events are only written to the log; set-up and activity start/stop do nothing.
package com.my.tracker;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.Map;

public final class MyTracker {

    private static final String TAG = "MyTracker";

    private MyTracker() {
    }

    public static void createTracker(String sdkKey, Application application) {
    }

    public static void initTracker() {
    }

    public static void trackEvent(String name, Map<String, String> eventParams) {
        Log.d(TAG, "event " + name + " " + eventParams);
    }

    public static void trackLoginEvent(Map<String, String> eventParams) {
        Log.d(TAG, "login " + eventParams);
    }

    public static void onStartActivity(Activity activity) {
    }

    public static void onStopActivity(Activity activity) {
    }
}
