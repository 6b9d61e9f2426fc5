/*
 * A plugin contract that exposes the tracker's current application session.
 */
package ru.pelraro.libnotify.api;

import ru.pelraro.notify.core.api.ApiPlugin;

public interface AppStateTrackerApi extends ApiPlugin {

    AppSession getSession();
}
