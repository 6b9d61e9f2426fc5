/*
 * Adapts ObjectContainer to persist NotifyLogicData records in a key-value store. It supplies the
 * record key, a separate version key with version 1, the record class and a maximum TTL of seven
 * days: AlarmManager.INTERVAL_DAY is 86,400,000 ms, so the TTL is 604,800,000 ms.
 */
package ru.pelraro.libnotify.storage;

import android.app.AlarmManager;

import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.ObjectContainer;

final class NotifyLogicStorage extends ObjectContainer<NotifyLogicData> {
    private static final Integer storageVersion = 1;

    NotifyLogicStorage(KeyValueStorage storage) {
        super(storage);
    }

    @Override
    protected String getStorageKey() {
        return "notify_objects";
    }

    @Override
    protected String getStorageVersionKey() {
        return "notify_objects_version";
    }

    @Override
    protected Class<NotifyLogicData> getObjectClass() {
        return NotifyLogicData.class;
    }

    @Override
    protected int getStorageVersion() {
        return storageVersion;
    }

    @Override
    protected long getMaxTTL() {
        return AlarmManager.INTERVAL_DAY * 7;
    }

}
