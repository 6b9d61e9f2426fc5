/*
 * Creates and cancels alarms through AlarmReceiver with the injected context. Each new builder
 * gets an awake-disabled flag that is true only when the network policy's background awake mode is
 * DISABLED.
 */
package ru.pelraro.notify.core.api;

import android.content.Context;

import javax.inject.Inject;

import ru.pelraro.notify.core.utils.AlarmReceiver;

final class AlarmManagerImpl implements AlarmManager {

    private final Context context;
    private final ApplicationModule.NetworkPolicyConfig networkPolicyConfig;

    @Inject
    AlarmManagerImpl(final Context context,
                     final ApplicationModule.NetworkPolicyConfig networkPolicyConfig) {
        this.context = context;
        this.networkPolicyConfig = networkPolicyConfig;
    }

    @Override
    public void cancelAll() {
        // Cancelling ignores the policy and always passes false.
        AlarmReceiver.create(context, false).cancel();
    }

    @Override
    public AlarmReceiver.AlarmBuilder createBuilder() {
        // The mode is read on every call rather than at construction, so a changed policy applies
        // to the next builder.
        final boolean awakeDisabled = (networkPolicyConfig.getBackgroundAwakeMode() == BackgroundAwakeMode.DISABLED);
        return AlarmReceiver.create(context, awakeDisabled);
    }
}
