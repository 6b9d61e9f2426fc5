/*
 * Dagger factory for SessionIdGeneratorImpl: create returns one shared factory, while get and both
 * static methods build a new generator on every call, so no instance is cached.
 */
package ru.pelraro.notify.core.utils;

import dagger.internal.Factory;

public final class SessionIdGeneratorImpl_Factory implements Factory<SessionIdGeneratorImpl> {
  private static final SessionIdGeneratorImpl_Factory INSTANCE =
      new SessionIdGeneratorImpl_Factory();

  public static SessionIdGeneratorImpl_Factory create() {
    return INSTANCE;
  }

  public static SessionIdGeneratorImpl newSessionIdGeneratorImpl() {
    return new SessionIdGeneratorImpl();
  }

  public static SessionIdGeneratorImpl provideInstance() {
    return new SessionIdGeneratorImpl();
  }

  @Override
  public final SessionIdGeneratorImpl get() {
    return provideInstance();
  }
}
