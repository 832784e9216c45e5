/*
 * Obtains a LeScanner from BluecandyModule.providesLeScanner, feeding it the Bluecandy object that
 * bluecandyProvider returns each time get runs.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.bluecandy.android.Bluecandy;
import com.meldalio.bluecandy.core.scanning.LeScanner;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluecandyModule_ProvidesLeScannerFactory implements Provider<LeScanner> {
  private final BluecandyModule module;

  private final Provider<Bluecandy> bluecandyProvider;

  public BluecandyModule_ProvidesLeScannerFactory(BluecandyModule module,
      Provider<Bluecandy> bluecandyProvider) {
    this.module = module;
    this.bluecandyProvider = bluecandyProvider;
  }

  @Override
  public LeScanner get() {
    return providesLeScanner(module, bluecandyProvider.get());
  }

  public static LeScanner providesLeScanner(BluecandyModule instance,
      Bluecandy bluecandy) {
    // Dagger's Preconditions converts a null return from the module into a NullPointerException,
    // so get never yields null.
    return Preconditions.checkNotNullFromProvides(instance.providesLeScanner(bluecandy));
  }
}
