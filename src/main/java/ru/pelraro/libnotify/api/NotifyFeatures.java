/*
 * Supplies default values for seven feature flags, all true, to FeaturesBase, which also receives
 * the key-value storage. The table is filled once when the class loads, and getDefault hands that
 * one shared map to every instance.
 */
package ru.pelraro.libnotify.api;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.notify.core.api.FeaturesBase;
import ru.pelraro.notify.core.storage.KeyValueStorage;

public final class NotifyFeatures extends FeaturesBase {
    private static final HashMap<String, Boolean> defaults = new HashMap<String, Boolean>();

    static {
        defaults.put("notify_upload_events", true);
        defaults.put("notify_save_events", true);
        defaults.put("notify_use_aggregation", true);
        defaults.put("notify_keep_activity", true);
        defaults.put("notify_keep_toast", true);
        defaults.put("notify_restore_content", true);
        defaults.put("notify_device_id_tracking", true);
    }

    NotifyFeatures(final KeyValueStorage storage) {
        super(storage);
    }

    @Override
    protected Map<String, Boolean> getDefault() {
        return defaults;
    }
}
