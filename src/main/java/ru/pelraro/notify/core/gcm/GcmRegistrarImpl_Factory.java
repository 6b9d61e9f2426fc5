/*
 * Builds GcmRegistrarImpl objects for Dagger from six providers. get() and provideInstance() fetch
 * the context, lock manager, API manager, message bus and resource parameters when the registrar
 * is constructed. The key-value storage is instead passed as a Lazy, so it is not obtained until
 * the registrar first asks for it. newGcmRegistrarImpl() bypasses providers for callers that
 * already hold the values.
 */
package ru.pelraro.notify.core.gcm;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.api.ResourceParamsBase;
import ru.pelraro.notify.core.storage.KeyValueStorage;
import ru.pelraro.notify.core.storage.LockManager;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class GcmRegistrarImpl_Factory
  implements Factory<GcmRegistrarImpl>
{
  /**
   * Providers are kept unresolved, and nothing is fetched from them until get() runs.
   */
  private final Provider<Context> contextProvider;
  private final Provider<LockManager> lockProvider;
  private final Provider<ApiManager> managerProvider;
  private final Provider<MessageBus> busProvider;
  private final Provider<ResourceParamsBase> paramsProvider;
  private final Provider<KeyValueStorage> settingsProvider;

  public GcmRegistrarImpl_Factory(Provider<Context> contextProvider, Provider<LockManager> lockProvider, Provider<ApiManager> managerProvider, Provider<MessageBus> busProvider, Provider<ResourceParamsBase> paramsProvider, Provider<KeyValueStorage> settingsProvider)
  {
    this.contextProvider = contextProvider;
    this.lockProvider = lockProvider;
    this.managerProvider = managerProvider;
    this.busProvider = busProvider;
    this.paramsProvider = paramsProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public final GcmRegistrarImpl get() {
    // Each call constructs a fresh registrar, because this factory keeps no cached instance.
    return provideInstance(this.contextProvider, this.lockProvider, this.managerProvider, this.busProvider, this.paramsProvider, this.settingsProvider);
  }

  public static GcmRegistrarImpl_Factory create(Provider<Context> contextProvider, Provider<LockManager> lockProvider, Provider<ApiManager> managerProvider, Provider<MessageBus> busProvider, Provider<ResourceParamsBase> paramsProvider, Provider<KeyValueStorage> settingsProvider)
  {
    return new GcmRegistrarImpl_Factory(contextProvider, lockProvider, managerProvider, busProvider, paramsProvider, settingsProvider);
  }

  /**
   * Takes already-resolved dependencies, so the caller must wrap the settings in its own Lazy.
   */
  public static GcmRegistrarImpl newGcmRegistrarImpl(Context context, LockManager lockManager, ApiManager apiManager, MessageBus messageBus, ResourceParamsBase params, Lazy<KeyValueStorage> settings)
  {
    return new GcmRegistrarImpl(context, lockManager, apiManager, messageBus, params, settings);
  }

  /**
   * DoubleCheck.lazy calls settingsProvider.get() at most once, on the first Lazy.get(), and
   * reuses that result afterwards. Each registrar built here receives its own Lazy.
   */
  public static GcmRegistrarImpl provideInstance(Provider<Context> contextProvider, Provider<LockManager> lockProvider, Provider<ApiManager> managerProvider, Provider<MessageBus> busProvider, Provider<ResourceParamsBase> paramsProvider, Provider<KeyValueStorage> settingsProvider)
  {
    // settings are resolved lazily, the rest eagerly
    GcmRegistrarImpl instance = new GcmRegistrarImpl(contextProvider.get(), lockProvider.get(), managerProvider.get(), busProvider.get(), paramsProvider.get(), DoubleCheck.lazy(settingsProvider));
    return instance;
  }
}
