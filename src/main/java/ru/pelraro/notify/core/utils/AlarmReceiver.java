/*
 * Schedules the library's alarms and receives them when they fire. AlarmBuilder collects an action
 * (a BusMessageType name), optional string extras, a timeout and flags. setUp() then arms an
 * AlarmManager alarm whose PendingIntent targets AlarmReceiver, and records the request code in
 * shared preferences under the action. cancel() reads those records back to cancel each variant.
 * When an alarm fires, onReceive maps the action back to a BusMessageType and posts it through
 * InternalFactory with the extras as its single argument; unknown actions are logged and dropped.
 */
package ru.pelraro.notify.core.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ru.pelraro.notify.core.api.InternalFactory;
import ru.pelraro.notify.core.utils.components.BusMessageType;
import ru.pelraro.notify.core.utils.components.MessageBusUtils;

/**
 * Turns a broadcast whose action is a BusMessageType name into that bus message, with the
 * intent's extras as its Bundle argument. The library's alarms and its notification actions
 * arrive here.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    /**
     * Request codes of the alarms set per action, so that cancelling an action reaches every
     * variant of it (alarms with different extras).
     */
    private static final String PREFS_NAME = "libnotify_alarms";

    /**
     * When awakeDisabled is true, the ELAPSED_REALTIME type is used, so the alarm waits until the
     * device is awake for another reason instead of waking it.
     */
    public static AlarmBuilder create(Context context, boolean awakeDisabled) {
        return new AlarmBuilder(context, awakeDisabled);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action cannot name a message, so it is ignored before valueOf
        // would fail on it.
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        final BusMessageType type;
        try {
            type = BusMessageType.valueOf(intent.getAction());
        } catch (IllegalArgumentException e) {
            FileLog.e(TAG, "Unknown action %s", intent.getAction());
            return;
        }
        // Missing extras become an empty Bundle, so message handlers always get a non-null
        // argument.
        final Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        FileLog.v(TAG, "received %s %s", type, Utils.bundleToString(extras));
        InternalFactory.post(context, MessageBusUtils.createOneArg(type, extras));
    }

    public static final class AlarmBuilder {
        private final Context context;
        private final boolean awakeDisabled;
        private final Bundle extras = new Bundle();
        private String action;
        private boolean repeating;
        private long timeout;
        private boolean randomShift = true;

        private AlarmBuilder(Context context, boolean awakeDisabled) {
            // Keeps the application context, so a builder held past an Activity's life does not
            // hold that Activity. The fallback covers a context whose getApplicationContext()
            // returns null.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.awakeDisabled = awakeDisabled;
        }

        public AlarmBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public AlarmBuilder setRepeating(boolean repeating) {
            this.repeating = repeating;
            return this;
        }

        public AlarmBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public AlarmBuilder putExtra(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        /**
         * By default up to a tenth of the timeout is added at random, so that many devices do not
         * call the server at the same moment.
         */
        public AlarmBuilder disableRandomShift() {
            randomShift = false;
            return this;
        }

        /**
         * Alarms with no extras share request code 0. Otherwise the code is the hash of the
         * extras' text, so equal extras map to the same PendingIntent and alarm, while different
         * extras give separate alarms under one action.
         */
        private int requestCode() {
            return extras.isEmpty() ? 0 : Utils.bundleToString(extras).hashCode();
        }

        private PendingIntent pendingIntent(String alarmAction, int requestCode, int flags) {
            final Intent intent = new Intent(context, AlarmReceiver.class).setAction(alarmAction);
            if (!extras.isEmpty()) {
                intent.putExtras(extras);
            }
            // FLAG_IMMUTABLE is added to every flag set, since Android 12 and later reject a
            // PendingIntent that states neither mutability flag.
            return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        }

        /**
         * Sets the alarm; an alarm already set with the same action and extras is replaced.
         */
        public void setUp() {
            // Both the action and a positive timeout are required; for example, setTimeout(0) ends
            // here with an exception.
            if (TextUtils.isEmpty(action) || timeout <= 0) {
                throw new IllegalArgumentException("Alarm action and a positive timeout must be set");
            }
            final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarms == null) {
                FileLog.e(TAG, "No alarm service");
                return;
            }
            final int requestCode = requestCode();
            final PendingIntent operation = pendingIntent(action, requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
            // Worked example: a timeout of 60000 ms with the random shift gives a delay from 60000
            // up to just under 66000 ms. The repeat interval below stays the unshifted timeout.
            final long delay = randomShift ? timeout + (long) (new Random().nextDouble() * timeout / 10) : timeout;
            final int type = awakeDisabled ? AlarmManager.ELAPSED_REALTIME : AlarmManager.ELAPSED_REALTIME_WAKEUP;
            final long at = SystemClock.elapsedRealtime() + delay;
            if (repeating) {
                // The inexact form lets the system batch repeats with other alarms; only the first
                // trigger time uses the shifted delay.
                alarms.setInexactRepeating(type, at, timeout, operation);
            } else {
                alarms.set(type, at, operation);
            }
            // The set returned by getStringSet is copied before adding to it, because the returned
            // instance must not be modified.
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final Set<String> codes = new HashSet<>(prefs.getStringSet(action, new HashSet<String>()));
            codes.add(String.valueOf(requestCode));
            prefs.edit().putStringSet(action, codes).apply();
            FileLog.v(TAG, "alarm %s set in %d ms (repeating: %s)", action, delay, repeating);
        }

        /**
         * Cancels every alarm set with the action, whatever its extras; with no action set, every
         * alarm of the library.
         */
        public void cancel() {
            final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            // Each preference key is an action, and each value is the string set of request codes
            // that setUp stored for it.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (action != null && !action.equals(entry.getKey())) {
                    continue;
                }
                for (Object code : (Set<?>) entry.getValue()) {
                    // Rebuilt with the same action and request code as in setUp so it matches the
                    // stored PendingIntent. FLAG_NO_CREATE returns null instead of creating one
                    // when no match exists.
                    final PendingIntent operation = pendingIntent(entry.getKey(), Integer.parseInt(code.toString()),
                            PendingIntent.FLAG_NO_CREATE);
                    if (operation != null) {
                        if (alarms != null) {
                            alarms.cancel(operation);
                        }
                        // Also cancelling the PendingIntent itself means later FLAG_NO_CREATE
                        // lookups for it find nothing.
                        operation.cancel();
                    }
                }
                // The action's record is dropped even when none of its codes still matched a
                // PendingIntent.
                editor.remove(entry.getKey());
            }
            editor.apply();
        }
    }
}
