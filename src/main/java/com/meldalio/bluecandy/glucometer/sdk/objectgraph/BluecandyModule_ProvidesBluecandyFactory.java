/*
 * Produces the Bluecandy object by delegating to BluecandyModule.providesBluecandy with a Context,
 * DispatcherProvider, SchedulerProvider, DataConverterFactory and DeviceConfigSet. The factory
 * stores the module plus one Provider per argument. get resolves all five providers, then calls
 * the static providesBluecandy, which forwards to the module method and rejects a null result via
 * Dagger's Preconditions. create and the constructor are equivalent ways to build the factory.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import android.content.Context;

import com.meldalio.async.coroutine.DispatcherProvider;
import com.meldalio.async.rx.SchedulerProvider;
import com.meldalio.bluecandy.android.Bluecandy;
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet;
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluecandyModule_ProvidesBluecandyFactory implements Provider<Bluecandy> {
  /**
   * Module instance whose providesBluecandy does the actual building; the same instance serves
   * every get call.
   */
  private final BluecandyModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<DataConverterFactory> dataConverterFactoryProvider;

  private final Provider<DeviceConfigSet> deviceConfigSetProvider;

  public BluecandyModule_ProvidesBluecandyFactory(BluecandyModule module,
      Provider<Context> contextProvider, Provider<DispatcherProvider> dispatcherProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<DataConverterFactory> dataConverterFactoryProvider,
      Provider<DeviceConfigSet> deviceConfigSetProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.schedulerProvider = schedulerProvider;
    this.dataConverterFactoryProvider = dataConverterFactoryProvider;
    this.deviceConfigSetProvider = deviceConfigSetProvider;
  }

  @Override
  public Bluecandy get() {
    // All five providers are resolved on every call before the module runs. A failure in any of
    // them surfaces here, and the module method is then never reached.
    return providesBluecandy(module, contextProvider.get(), dispatcherProvider.get(), schedulerProvider.get(), dataConverterFactoryProvider.get(), deviceConfigSetProvider.get());
  }

  public static BluecandyModule_ProvidesBluecandyFactory create(BluecandyModule module,
      Provider<Context> contextProvider, Provider<DispatcherProvider> dispatcherProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<DataConverterFactory> dataConverterFactoryProvider,
      Provider<DeviceConfigSet> deviceConfigSetProvider) {
    return new BluecandyModule_ProvidesBluecandyFactory(module, contextProvider, dispatcherProvider, schedulerProvider, dataConverterFactoryProvider, deviceConfigSetProvider);
  }

  public static Bluecandy providesBluecandy(BluecandyModule instance, Context context,
      DispatcherProvider dispatcherProvider, SchedulerProvider schedulerProvider,
      DataConverterFactory dataConverterFactory, DeviceConfigSet deviceConfigSet) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers of get never receive a null Bluecandy.
    return Preconditions.checkNotNullFromProvides(instance.providesBluecandy(context, dispatcherProvider, schedulerProvider, dataConverterFactory, deviceConfigSet));
  }
}
