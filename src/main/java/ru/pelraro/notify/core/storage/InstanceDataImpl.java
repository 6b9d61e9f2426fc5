/*
 * Answers InstanceData's questions from platform services, resources and Build fields on each
 * call, keeping only the context, a lazy storage and a name. The id and its reset are left to
 * subclasses. The only state it writes is the fallback system id, stored under the name plus
 * "_system_id" when the platform gives no ANDROID_ID.
 */
package ru.pelraro.notify.core.storage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import dagger.Lazy;

import ru.pelraro.notify.core.utils.FileLog;

/**
 * Device and application facts read from the platform. The system id is the platform's
 * ANDROID_ID, or, where the platform gives none, a random id kept in the storage under
 * "<name>_system_id".
 */
public abstract class InstanceDataImpl implements InstanceData {
    private final Context context;
    /**
     * Lazy, so the storage is created only when the fallback id is needed.
     */
    private final Lazy<KeyValueStorage> storage;
    private final String name;

    protected InstanceDataImpl(Context context, Lazy<KeyValueStorage> storage, String name) {
        this.context = context;
        this.storage = storage;
        this.name = name;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean sendApplicationBroadcast(String action, Map<String, String> extras) {
        // setPackage limits delivery to receivers in the host application's own package.
        final Intent intent = new Intent(action).setPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // The receivers are checked before sending, and the broadcast is sent whether or not any
        // were found.
        final boolean hasReceiver = !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
        context.sendBroadcast(intent);
        return hasReceiver;
    }

    @Override
    public Locale getCurrentLocale() {
        final Configuration configuration = context.getResources().getConfiguration();
        // From API 24 on, the first entry of the configuration's locale list is used; an empty
        // list or an older platform gives the default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !configuration.getLocales().isEmpty()) {
            return configuration.getLocales().get(0);
        }
        return Locale.getDefault();
    }

    @Override
    public String getStringProperty(InstanceConfig.PropertyType type) {
        switch (type) {
            case SYSTEM_ID:
                return getSystemId();
            case OS_VERSION:
                return Build.VERSION.RELEASE;
            case APP_VERSION:
                try {
                    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    FileLog.e("InstanceData", "Failed to read the application version", e);
                    return null;
                }
            case DEVICE_TYPE:
                // The smallest width in dp decides: 360 gives "phone" and 600 or more gives
                // "tablet".
                return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
            case DEVICE_NAME:
                return Build.MODEL;
            case DEVICE_VENDOR:
                return Build.MANUFACTURER;
            case TIME_ZONE:
                return TimeZone.getDefault().getID();
            case ADVERTISING_ID:
                // The advertising id needs Google Play services, which the library does not use.
                return null;
            default:
                // The integer properties (CORE_COUNT, RAM_SIZE, SCREEN_WIDTH, SCREEN_HEIGHT) end
                // up here.
                throw new IllegalArgumentException("Not a string property: " + type);
        }
    }

    @Override
    public Integer getIntProperty(InstanceConfig.PropertyType type) {
        // Read before the switch, so CORE_COUNT and RAM_SIZE also touch resources.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (type) {
            case CORE_COUNT:
                return Runtime.getRuntime().availableProcessors();
            case RAM_SIZE: {
                final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager == null) {
                    return null;
                }
                final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                // totalMem is in bytes: 4294967296 / 1048576 gives 4096. A total of 0 or less
                // gives null.
                manager.getMemoryInfo(info);
                // in megabytes
                return info.totalMem > 0 ? (int) (info.totalMem / (1024 * 1024)) : null;
            }
            case SCREEN_WIDTH:
                // Width and height are in pixels, as the display metrics report them.
                return metrics.widthPixels;
            case SCREEN_HEIGHT:
                return metrics.heightPixels;
            default:
                throw new IllegalArgumentException("Not an integer property: " + type);
        }
    }

    private String getSystemId() {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats null and "" alike, so both fall through to the stored id.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        final String key = name + "_system_id";
        final KeyValueStorage settings = storage.get();
        // The check and the create run under one monitor, so two threads get the same generated
        // id.
        synchronized (settings) {
            String id = settings.getValue(key);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commitSync writes the id before it is returned, so a crash right after cannot
                // lose an id that was already handed out.
                settings.putValue(key, id).commitSync();
            }
            return id;
        }
    }
}
