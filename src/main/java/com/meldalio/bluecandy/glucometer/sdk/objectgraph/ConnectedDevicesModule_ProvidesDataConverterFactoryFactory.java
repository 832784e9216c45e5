/*
 * Supplies a DataConverterFactory by calling ConnectedDevicesModule.providesDataConverterFactory
 * with no arguments; the factory holds only that module, set through the constructor or create.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectedDevicesModule_ProvidesDataConverterFactoryFactory implements Provider<DataConverterFactory> {
  private final ConnectedDevicesModule module;

  public ConnectedDevicesModule_ProvidesDataConverterFactoryFactory(
      ConnectedDevicesModule module) {
    this.module = module;
  }

  @Override
  public DataConverterFactory get() {
    return providesDataConverterFactory(module);
  }

  public static ConnectedDevicesModule_ProvidesDataConverterFactoryFactory create(
      ConnectedDevicesModule module) {
    return new ConnectedDevicesModule_ProvidesDataConverterFactoryFactory(module);
  }

  public static DataConverterFactory providesDataConverterFactory(ConnectedDevicesModule instance) {
    // Dagger's Preconditions turns a null from the module into a NullPointerException, so neither
    // get nor this static method ever returns null.
    return Preconditions.checkNotNullFromProvides(instance.providesDataConverterFactory());
  }
}
