/*
 * Obtains a DeviceConnectionManager from BluecandyModule, passing it the Bluecandy object that
 * bluecandyProvider returns on each get call.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.bluecandy.android.Bluecandy;
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluecandyModule_ProvidesDeviceConnectionManagerFactory implements Provider<DeviceConnectionManager> {
  private final BluecandyModule module;

  private final Provider<Bluecandy> bluecandyProvider;

  public BluecandyModule_ProvidesDeviceConnectionManagerFactory(BluecandyModule module,
      Provider<Bluecandy> bluecandyProvider) {
    this.module = module;
    this.bluecandyProvider = bluecandyProvider;
  }

  @Override
  public DeviceConnectionManager get() {
    return providesDeviceConnectionManager(module, bluecandyProvider.get());
  }

  public static DeviceConnectionManager providesDeviceConnectionManager(BluecandyModule instance,
      Bluecandy bluecandy) {
    // A null result from the module method becomes a NullPointerException through Dagger's
    // Preconditions rather than being returned. The static form lets a caller that already holds a
    // Bluecandy bypass the provider.
    return Preconditions.checkNotNullFromProvides(instance.providesDeviceConnectionManager(bluecandy));
  }
}
