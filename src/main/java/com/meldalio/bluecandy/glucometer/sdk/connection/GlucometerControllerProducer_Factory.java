/*
 * Builds GlucometerControllerProducer objects from four dependencies, each held as a Provider. get
 * pulls one value from every provider in the order dispatcher, scheduler, publisher, time-sync
 * manager, and passes them to newInstance, which calls the producer's constructor in that same
 * order. create only wraps the providers in a new factory. newInstance lets a caller that already
 * holds the four values skip the providers entirely.
 */
package com.meldalio.bluecandy.glucometer.sdk.connection;

import com.meldalio.async.coroutine.DispatcherProvider;
import com.meldalio.async.rx.SchedulerProvider;
import com.meldalio.bluecandy.glucometer.sdk.TimeSyncManager;

import javax.inject.Provider;

public final class GlucometerControllerProducer_Factory implements Provider<GlucometerControllerProducer> {
  /**
   * Providers are stored rather than values, so each get call resolves its dependencies afresh;
   * whether that yields shared or new objects depends on the providers passed in.
   */
  private final Provider<DispatcherProvider> dispatcherProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<GlucometerControllerPublisher> glucometerControllerPublisherProvider;

  private final Provider<TimeSyncManager> timeSyncManagerProvider;

  public GlucometerControllerProducer_Factory(Provider<DispatcherProvider> dispatcherProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<GlucometerControllerPublisher> glucometerControllerPublisherProvider,
      Provider<TimeSyncManager> timeSyncManagerProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.schedulerProvider = schedulerProvider;
    this.glucometerControllerPublisherProvider = glucometerControllerPublisherProvider;
    this.timeSyncManagerProvider = timeSyncManagerProvider;
  }

  @Override
  public GlucometerControllerProducer get() {
    return newInstance(dispatcherProvider.get(), schedulerProvider.get(), glucometerControllerPublisherProvider.get(), timeSyncManagerProvider.get());
  }

  public static GlucometerControllerProducer_Factory create(
      Provider<DispatcherProvider> dispatcherProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<GlucometerControllerPublisher> glucometerControllerPublisherProvider,
      Provider<TimeSyncManager> timeSyncManagerProvider) {
    return new GlucometerControllerProducer_Factory(dispatcherProvider, schedulerProvider, glucometerControllerPublisherProvider, timeSyncManagerProvider);
  }

  public static GlucometerControllerProducer newInstance(DispatcherProvider dispatcherProvider,
      SchedulerProvider schedulerProvider,
      GlucometerControllerPublisher glucometerControllerPublisher,
      TimeSyncManager timeSyncManager) {
    // Nothing is cached: every call constructs a new producer.
    return new GlucometerControllerProducer(dispatcherProvider, schedulerProvider, glucometerControllerPublisher, timeSyncManager);
  }
}
