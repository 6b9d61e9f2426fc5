package ru.pelraro.notify.core.api;

import java.util.List;

import dagger.Lazy;

/**
 * A set of plugins added to the ApiManager together; the group itself is initialized first.
 */
public interface ApiGroup {
    void initialize();

    List<Lazy<ApiPlugin>> getPlugins();
}
