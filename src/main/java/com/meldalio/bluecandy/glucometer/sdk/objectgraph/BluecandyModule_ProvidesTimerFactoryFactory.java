/*
 * Obtains a TimerFactory from BluecandyModule.providesTimerFactory, passing the Bluecandy object
 * that bluecandyProvider returns on each get call.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.async.rx.TimerFactory;
import com.meldalio.bluecandy.android.Bluecandy;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluecandyModule_ProvidesTimerFactoryFactory implements Provider<TimerFactory> {
  private final BluecandyModule module;

  private final Provider<Bluecandy> bluecandyProvider;

  public BluecandyModule_ProvidesTimerFactoryFactory(BluecandyModule module,
      Provider<Bluecandy> bluecandyProvider) {
    this.module = module;
    this.bluecandyProvider = bluecandyProvider;
  }

  @Override
  public TimerFactory get() {
    return providesTimerFactory(module, bluecandyProvider.get());
  }

  public static TimerFactory providesTimerFactory(BluecandyModule instance,
      Bluecandy bluecandy) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // no null TimerFactory leaves this class.
    return Preconditions.checkNotNullFromProvides(instance.providesTimerFactory(bluecandy));
  }
}
