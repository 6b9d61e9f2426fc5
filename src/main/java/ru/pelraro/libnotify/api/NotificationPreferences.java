/*
 * Contract for the plugin that handleMessage uses to store the user id and the device id tracking
 * flag. It also exposes send statistics and checks on times and keys. All seven getters are marked
 * nullable, so callers must handle a missing value.
 */
package ru.pelraro.libnotify.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import ru.pelraro.notify.core.api.ApiPlugin;

public interface NotificationPreferences extends ApiPlugin {
    void setUserId(@Nullable String userId);

    void setDeviceIdTracking(boolean allow);

    @Nullable
    Long getLastSendTime();

    @Nullable
    Pair<String, Long> getTopEvent();

    @Nullable
    Pair<String, Long> getTopEventCount();

    @Nullable
    Integer getSendCount();

    @Nullable
    Long getExpiryTime();

    @Nullable
    Long getFirstSeenTime();

    @Nullable
    Long getUserIdTimestamp();

    boolean isWithinRange(long time, long length);

    long getDelay(long maxDelay);

    boolean isTrackedKey(@NonNull String key);
}
