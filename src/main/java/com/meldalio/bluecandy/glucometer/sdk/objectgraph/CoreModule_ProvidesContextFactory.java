/*
 * Supplies the Android Context returned by CoreModule.providesContext, calling the module afresh
 * on each get.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesContextFactory implements Provider<Context> {
  private final CoreModule module;

  public CoreModule_ProvidesContextFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext(module);
  }

  public static CoreModule_ProvidesContextFactory create(CoreModule module) {
    return new CoreModule_ProvidesContextFactory(module);
  }

  public static Context providesContext(CoreModule instance) {
    // Dagger's Preconditions rejects a null Context from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesContext());
  }
}
