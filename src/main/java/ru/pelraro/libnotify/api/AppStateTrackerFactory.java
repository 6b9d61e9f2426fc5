/*
 * Builds a new AppStateTracker on each get call from three injected providers. The ApiManager and
 * MessageBus are fetched immediately. The SessionIdGenerator provider is wrapped so that it is
 * resolved only on first use.
 */
package ru.pelraro.libnotify.api;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

import ru.pelraro.notify.core.api.ApiManager;
import ru.pelraro.notify.core.utils.SessionIdGenerator;
import ru.pelraro.notify.core.utils.components.MessageBus;

public final class AppStateTrackerFactory implements Factory {
  private final Provider<ApiManager> apiManagerProvider;

  private final Provider<MessageBus> messageBusProvider;

  private final Provider<SessionIdGenerator> sessionIdGeneratorProvider;

  private AppStateTrackerFactory(Provider<ApiManager> apiManagerProvider, Provider<MessageBus> messageBusProvider, Provider<SessionIdGenerator> sessionIdGeneratorProvider) {
    this.apiManagerProvider = apiManagerProvider;
    this.messageBusProvider = messageBusProvider;
    this.sessionIdGeneratorProvider = sessionIdGeneratorProvider;
  }

  @Override
  public Object get() {
    // DoubleCheck.lazy turns the provider into a Lazy that calls it at most once. The tracker
    // passes this single Lazy to every AppSession it creates.
    return new AppStateTracker(apiManagerProvider.get(), messageBusProvider.get(), DoubleCheck.lazy(sessionIdGeneratorProvider));
  }

  /**
   * The constructor is private, so this static method is the only way to create the factory.
   */
  public static AppStateTrackerFactory create(Provider<ApiManager> apiManagerProvider, Provider<MessageBus> messageBusProvider, Provider<SessionIdGenerator> sessionIdGeneratorProvider) {
    return new AppStateTrackerFactory(apiManagerProvider, messageBusProvider, sessionIdGeneratorProvider);
  }
}
