/*
 * Yields the module's DispatcherProvider by calling BluecandyModule.providesDispatcherProvider,
 * which takes no arguments; the constructor and create both just capture the module.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.async.coroutine.DispatcherProvider;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluecandyModule_ProvidesDispatcherProviderFactory implements Provider<DispatcherProvider> {
  private final BluecandyModule module;

  public BluecandyModule_ProvidesDispatcherProviderFactory(BluecandyModule module) {
    this.module = module;
  }

  @Override
  public DispatcherProvider get() {
    return providesDispatcherProvider(module);
  }

  public static BluecandyModule_ProvidesDispatcherProviderFactory create(BluecandyModule module) {
    return new BluecandyModule_ProvidesDispatcherProviderFactory(module);
  }

  public static DispatcherProvider providesDispatcherProvider(BluecandyModule instance) {
    // Dagger's Preconditions checks the module's return value and throws NullPointerException on
    // null instead of passing it on.
    return Preconditions.checkNotNullFromProvides(instance.providesDispatcherProvider());
  }
}
