/*
 * Static setters that assign a DeviceConnectionManager, a GlucometerControllerPublisher and a
 * DispatcherProvider directly to fields of an already-constructed DeviceConnectionController. Each
 * method touches one field, does no null check, and overwrites any earlier value.
 */
package com.meldalio.bluecandy.glucometer.sdk.connection;

import com.meldalio.async.coroutine.DispatcherProvider;
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionManager;

public final class DeviceConnectionController_MembersInjector {
  public static void injectDeviceConnectionManager(DeviceConnectionController instance,
      DeviceConnectionManager deviceConnectionManager) {
    instance.deviceConnectionManager = deviceConnectionManager;
  }

  public static void injectGlucometerControllerPublisher(DeviceConnectionController instance,
      GlucometerControllerPublisher glucometerControllerPublisher) {
    instance.glucometerControllerPublisher = glucometerControllerPublisher;
  }

  public static void injectDispatcherProvider(DeviceConnectionController instance,
      DispatcherProvider dispatcherProvider) {
    instance.dispatcherProvider = dispatcherProvider;
  }
}
