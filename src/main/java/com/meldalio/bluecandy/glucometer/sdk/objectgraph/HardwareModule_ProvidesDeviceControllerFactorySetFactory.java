/*
 * Supplies a DeviceConfigSet by passing a GlucometerControllerProducer to
 * HardwareModule.providesDeviceControllerFactorySet. get() pulls one producer from the wrapped
 * provider per call, and the static method lets callers invoke the module directly. In
 * DaggerBlueCandyComponent this factory is wrapped in DoubleCheck, so get() runs at most once per
 * component.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet;
import com.meldalio.bluecandy.glucometer.sdk.connection.GlucometerControllerProducer;

import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HardwareModule_ProvidesDeviceControllerFactorySetFactory implements Provider<DeviceConfigSet> {
  private final HardwareModule module;

  // Resolved only inside get(), never at construction, so the producer is not built until a
  // DeviceConfigSet is requested.
  private final Provider<GlucometerControllerProducer> glucometerControllerProducerCreatorProvider;

  public HardwareModule_ProvidesDeviceControllerFactorySetFactory(HardwareModule module,
      Provider<GlucometerControllerProducer> glucometerControllerProducerCreatorProvider) {
    this.module = module;
    this.glucometerControllerProducerCreatorProvider = glucometerControllerProducerCreatorProvider;
  }

  @Override
  public DeviceConfigSet get() {
    return providesDeviceControllerFactorySet(module, glucometerControllerProducerCreatorProvider.get());
  }

  public static HardwareModule_ProvidesDeviceControllerFactorySetFactory create(
      HardwareModule module,
      Provider<GlucometerControllerProducer> glucometerControllerProducerCreatorProvider) {
    return new HardwareModule_ProvidesDeviceControllerFactorySetFactory(module, glucometerControllerProducerCreatorProvider);
  }

  public static DeviceConfigSet providesDeviceControllerFactorySet(HardwareModule instance,
      GlucometerControllerProducer glucometerControllerProducerCreator) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a
    // DeviceConfigSet from here is never null.
    return Preconditions.checkNotNullFromProvides(instance.providesDeviceControllerFactorySet(glucometerControllerProducerCreator));
  }
}
