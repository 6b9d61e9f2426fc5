package ru.pelraro.notify.core.api;

import java.util.Map;

import ru.pelraro.notify.core.storage.KeyValueStorage;

/**
 * Feature flags: a value set in the storage overrides the subclass's default for that flag. The
 * flags are stored under their own names as "1" or "0".
 */
public abstract class FeaturesBase {
    private final KeyValueStorage storage;

    protected FeaturesBase(KeyValueStorage storage) {
        this.storage = storage;
    }

    protected abstract Map<String, Boolean> getDefault();

    /**
     * Null removes the override, so the default applies again. The caller commits.
     */
    public void set(String name, Boolean enabled) {
        if (enabled == null) {
            storage.removeValue(name);
        } else {
            storage.putValue(name, enabled ? 1 : 0);
        }
    }

    public boolean isEnabled(String name) {
        final Integer value = storage.getIntegerValue(name, null);
        if (value != null) {
            return value == 1;
        }
        final Boolean byDefault = getDefault().get(name);
        return byDefault != null && byDefault;
    }

    /**
     * Drops every override and commits.
     */
    public void reset() {
        for (String name : getDefault().keySet()) {
            storage.removeValue(name);
        }
        storage.commit();
    }
}
