/*
 * Dagger factory that builds a new EventDbHelper from the Context provider on each get call.
 * create is the only way to obtain one.
 */
package ru.pelraro.libnotify.storage.events;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventDbHelperFactory implements Factory<EventDbHelper> {
    private final Provider<Context> contextProvider;

    private EventDbHelperFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final EventDbHelper get() {
        return new EventDbHelper(this.contextProvider.get());
    }

    public static EventDbHelperFactory create(Provider<Context> contextProvider) {
        return new EventDbHelperFactory(contextProvider);
    }
}
