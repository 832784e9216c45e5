/*
 * Builds the SDK's object graph with Dagger. The Builder collects the modules, and the constructor
 * wires memoized providers in dependency order. The inject methods then fill the fields of
 * LeScanningManager and DeviceConnectionController from that graph. One shared Bluecandy, built
 * lazily on first use, backs the scanner, connection manager and timer factory that the private
 * helpers hand out, and those helpers call module methods anew on each use. getTimeSyncComponent
 * returns a child component that reads this component's providers and helpers to inject
 * AndroidCurrentTimeService; callers must build through builder() and supply a CoreModule.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph;

import android.content.Context;

import com.meldalio.async.coroutine.DispatcherProvider;
import com.meldalio.async.rx.SchedulerProvider;
import com.meldalio.async.rx.TimerFactory;
import com.meldalio.bluecandy.android.Bluecandy;
import com.meldalio.bluecandy.android.objectgraph.TimeSyncComponent;
import com.meldalio.bluecandy.android.timesync.AndroidCurrentTimeCallback;
import com.meldalio.bluecandy.android.timesync.AndroidCurrentTimeService;
import com.meldalio.bluecandy.android.timesync.AndroidCurrentTimeService_MembersInjector;
import com.meldalio.bluecandy.android.timesync.CurrentTimeService;
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet;
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory;
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionManager;
import com.meldalio.bluecandy.core.scanning.LeScanner;
import com.meldalio.bluecandy.glucometer.sdk.TimeSyncManager;
import com.meldalio.bluecandy.glucometer.sdk.TimeSyncManager_Factory;
import com.meldalio.bluecandy.glucometer.sdk.connection.DeviceConnectionController;
import com.meldalio.bluecandy.glucometer.sdk.connection.DeviceConnectionController_MembersInjector;
import com.meldalio.bluecandy.glucometer.sdk.connection.GlucometerControllerProducer;
import com.meldalio.bluecandy.glucometer.sdk.connection.GlucometerControllerProducer_Factory;
import com.meldalio.bluecandy.glucometer.sdk.connection.GlucometerControllerPublisher;
import com.meldalio.bluecandy.glucometer.sdk.connection.GlucometerControllerPublisher_Factory;
import com.meldalio.bluecandy.glucometer.sdk.pairing.LeScanningManager;
import com.meldalio.bluecandy.glucometer.sdk.pairing.LeScanningManager_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerBlueCandyComponent implements BlueCandyComponent {
  // Kept after construction because the private helpers call its provider methods on every use,
  // not only during initialize.
  private final BluecandyModule bluecandyModule;

  private final TimeSyncModule timeSyncModule;

  // Self-reference handed to each TimeSyncComponentImpl so the child can reach this component's
  // private helpers and provider fields.
  private final DaggerBlueCandyComponent blueCandyComponent = this;

  // Provider fields are assigned once in initialize; all but the producer one wrap DoubleCheck, so
  // each yields a single instance per component, created on first get().
  private Provider<Context> providesContextProvider;

  private Provider<DispatcherProvider> providesDispatcherProvider;

  private Provider<SchedulerProvider> providesSchedulerProvider;

  private Provider<DataConverterFactory> providesDataConverterFactoryProvider;

  private Provider<GlucometerControllerPublisher> glucometerControllerPublisherProvider;

  private Provider<Bluecandy> providesBluecandyProvider;

  private Provider<DeviceConfigSet> providesDeviceControllerFactorySetProvider;

  private Provider<TimeSyncManager> timeSyncManagerProvider;

  // Not wrapped in DoubleCheck, so every get() asks the factory for a new
  // GlucometerControllerProducer; the memoized DeviceConfigSet provider asks for it only once.
  private Provider<GlucometerControllerProducer> glucometerControllerProducerProvider;

  private DaggerBlueCandyComponent(BluecandyModule bluecandyModule, CoreModule coreModule,
      ConnectedDevicesModule connectedDevicesModule, HardwareModule hardwareModule,
      TimeSyncModule timeSyncModuleParam) {
    this.bluecandyModule = bluecandyModule;
    this.timeSyncModule = timeSyncModuleParam;
    // initialize must run here so every provider field is set before any inject method or helper
    // dereferences it.
    initialize(bluecandyModule, coreModule, connectedDevicesModule, hardwareModule, timeSyncModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  // Each call resolves the shared Bluecandy and runs the module method again, so every injected
  // LeScanningManager gets the result of its own module call.
  private LeScanner leScanner() {
    return BluecandyModule_ProvidesLeScannerFactory.providesLeScanner(bluecandyModule, providesBluecandyProvider.get());
  }

  private DeviceConnectionManager deviceConnectionManager() {
    return BluecandyModule_ProvidesDeviceConnectionManagerFactory.providesDeviceConnectionManager(bluecandyModule, providesBluecandyProvider.get());
  }

  // The payload factory is requested from the module on each call and passed straight into the
  // callback; neither object is cached.
  private AndroidCurrentTimeCallback androidCurrentTimeCallback() {
    return TimeSyncModule_ProvideAndroidCurrentTimeCallbackFactory.provideAndroidCurrentTimeCallback(timeSyncModule, TimeSyncModule_ProvideCurrentDateTimePayloadFactoryFactory.provideCurrentDateTimePayloadFactory(timeSyncModule));
  }

  private TimerFactory timerFactory() {
    return BluecandyModule_ProvidesTimerFactoryFactory.providesTimerFactory(bluecandyModule, providesBluecandyProvider.get());
  }

  // Calls timerFactory() itself, so the TimerFactory it wraps comes from a different module call
  // than any TimerFactory injected alongside it.
  private CurrentTimeService currentTimeService() {
    return TimeSyncModule_ProvideCurrentTimeFactory.provideCurrentTime(timeSyncModule, timerFactory());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final BluecandyModule bluecandyModuleParam,
      final CoreModule coreModuleParam, final ConnectedDevicesModule connectedDevicesModuleParam,
      final HardwareModule hardwareModuleParam, final TimeSyncModule timeSyncModuleParam) {
    // Order matters: each factory captures the Provider objects passed to it, so a provider must
    // be assigned before a later line passes it on. The time sync manager needs context; the
    // producer needs dispatcher, scheduler, publisher and time sync; the config set needs the
    // producer; Bluecandy needs five of these.
    this.providesContextProvider = DoubleCheck.provider(CoreModule_ProvidesContextFactory.create(coreModuleParam));
    this.providesDispatcherProvider = DoubleCheck.provider(BluecandyModule_ProvidesDispatcherProviderFactory.create(bluecandyModuleParam));
    this.providesSchedulerProvider = DoubleCheck.provider(BluecandyModule_ProvidesSchedulerProviderFactory.create(bluecandyModuleParam));
    this.providesDataConverterFactoryProvider = DoubleCheck.provider(ConnectedDevicesModule_ProvidesDataConverterFactoryFactory.create(connectedDevicesModuleParam));
    // One publisher per component, shared by every producer and every DeviceConnectionController
    // this component injects.
    this.glucometerControllerPublisherProvider = DoubleCheck.provider(GlucometerControllerPublisher_Factory.create());
    this.timeSyncManagerProvider = DoubleCheck.provider(TimeSyncManager_Factory.create(providesContextProvider));
    this.glucometerControllerProducerProvider = GlucometerControllerProducer_Factory.create(providesDispatcherProvider, providesSchedulerProvider, glucometerControllerPublisherProvider, timeSyncManagerProvider);
    this.providesDeviceControllerFactorySetProvider = DoubleCheck.provider(HardwareModule_ProvidesDeviceControllerFactorySetFactory.create(hardwareModuleParam, glucometerControllerProducerProvider));
    // Assigned last because it depends on the config set; the first get() builds the config set
    // and, through it, one producer.
    this.providesBluecandyProvider = DoubleCheck.provider(BluecandyModule_ProvidesBluecandyFactory.create(bluecandyModuleParam, providesContextProvider, providesDispatcherProvider, providesSchedulerProvider, providesDataConverterFactoryProvider, providesDeviceControllerFactorySetProvider));
  }

  // Only fills fields of an instance the caller already constructed; it creates nothing itself.
  @Override
  public void inject(LeScanningManager leScanningManager) {
    injectLeScanningManager(leScanningManager);
  }

  @Override
  public void inject(DeviceConnectionController deviceConnectionController) {
    injectDeviceConnectionController(deviceConnectionController);
  }

  @Override
  public TimeSyncComponent getTimeSyncComponent() {
    // Returns a new child on each call; it holds no providers of its own, so all children share
    // this component's single instances.
    return new TimeSyncComponentImpl(blueCandyComponent);
  }

  // Fields are set by static injector calls after construction: the scanner comes from a fresh
  // helper call, while the dispatcher is the shared instance.
  private LeScanningManager injectLeScanningManager(LeScanningManager instance) {
    LeScanningManager_MembersInjector.injectLeScanner(instance, leScanner());
    LeScanningManager_MembersInjector.injectDispatcherProvider(instance, providesDispatcherProvider.get());
    return instance;
  }

  private DeviceConnectionController injectDeviceConnectionController(
      DeviceConnectionController instance) {
    // The connection manager is built per injection, but the dispatcher and publisher are the
    // component-wide instances.
    DeviceConnectionController_MembersInjector.injectDeviceConnectionManager(instance, deviceConnectionManager());
    DeviceConnectionController_MembersInjector.injectDispatcherProvider(instance, providesDispatcherProvider.get());
    DeviceConnectionController_MembersInjector.injectGlucometerControllerPublisher(instance, glucometerControllerPublisherProvider.get());
    return instance;
  }

  // Only coreModule can be supplied; build() creates the other four modules with their no-argument
  // constructors.
  public static final class Builder {
    private BluecandyModule bluecandyModule;

    private CoreModule coreModule;

    private ConnectedDevicesModule connectedDevicesModule;

    private HardwareModule hardwareModule;

    private TimeSyncModule timeSyncModule;

    private Builder() {
    }

    public Builder coreModule(CoreModule coreModule) {
      // Rejects null immediately with a NullPointerException rather than waiting for build().
      this.coreModule = Preconditions.checkNotNull(coreModule);
      return this;
    }

    public BlueCandyComponent build() {
      if (bluecandyModule == null) {
        this.bluecandyModule = new BluecandyModule();
      }
      // Throws IllegalStateException if coreModule() was never called, because CoreModule is the
      // one module build() does not create itself.
      Preconditions.checkBuilderRequirement(coreModule, CoreModule.class);
      if (connectedDevicesModule == null) {
        this.connectedDevicesModule = new ConnectedDevicesModule();
      }
      if (hardwareModule == null) {
        this.hardwareModule = new HardwareModule();
      }
      if (timeSyncModule == null) {
        this.timeSyncModule = new TimeSyncModule();
      }
      return new DaggerBlueCandyComponent( bluecandyModule,  coreModule,  connectedDevicesModule,  hardwareModule,  timeSyncModule);
    }
  }

  // Child component for time sync that injects AndroidCurrentTimeService from the parent's
  // scheduler instance and the parent's unscoped helpers.
  private static final class TimeSyncComponentImpl implements TimeSyncComponent {
    private final DaggerBlueCandyComponent blueCandyComponent;

    private final TimeSyncComponentImpl timeSyncComponentImpl = this;

    private TimeSyncComponentImpl(DaggerBlueCandyComponent blueCandyComponent) {
      this.blueCandyComponent = blueCandyComponent;
    }

    @Override
    public void inject(AndroidCurrentTimeService androidCurrentTimeService) {
      injectAndroidCurrentTimeService(androidCurrentTimeService);
    }

    private AndroidCurrentTimeService injectAndroidCurrentTimeService(
        AndroidCurrentTimeService instance) {
      // The callback, timer factory and logic each come from fresh helper calls, so the
      // TimerFactory injected here and the one inside currentTimeService come from two separate
      // module calls; the scheduler is the parent's single instance.
      AndroidCurrentTimeService_MembersInjector.injectCallbackAndroid(instance, blueCandyComponent.androidCurrentTimeCallback());
      AndroidCurrentTimeService_MembersInjector.injectSchedulerProvider(instance, blueCandyComponent.providesSchedulerProvider.get());
      AndroidCurrentTimeService_MembersInjector.injectTimerFactory(instance, blueCandyComponent.timerFactory());
      AndroidCurrentTimeService_MembersInjector.injectLogic(instance, blueCandyComponent.currentTimeService());
      return instance;
    }
  }
}
