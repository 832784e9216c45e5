/*
 * Yields a SchedulerProvider from BluecandyModule.providesSchedulerProvider, which needs no
 * inputs, so get depends only on the module captured by the constructor or by create.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.async.rx.SchedulerProvider;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluecandyModule_ProvidesSchedulerProviderFactory implements Provider<SchedulerProvider> {
  private final BluecandyModule module;

  public BluecandyModule_ProvidesSchedulerProviderFactory(BluecandyModule module) {
    this.module = module;
  }

  @Override
  public SchedulerProvider get() {
    return providesSchedulerProvider(module);
  }

  public static BluecandyModule_ProvidesSchedulerProviderFactory create(BluecandyModule module) {
    return new BluecandyModule_ProvidesSchedulerProviderFactory(module);
  }

  public static SchedulerProvider providesSchedulerProvider(BluecandyModule instance) {
    // checkNotNullFromProvides rejects a null from the module with a NullPointerException instead
    // of returning it.
    return Preconditions.checkNotNullFromProvides(instance.providesSchedulerProvider());
  }
}
