/*
 * Builds a new GlucometerController each time a device controller is requested. All of them share
 * one dispatcher provider, scheduler provider and time sync manager, and each new controller is
 * announced through the publisher before it is returned.
 */
package com.meldalio.bluecandy.glucometer.sdk.connection

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.async.rx.SchedulerProvider
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.api.gatt.controller.DeviceController
import com.meldalio.bluecandy.api.gatt.controller.DeviceControllerFactory
import com.meldalio.bluecandy.glucometer.sdk.TimeSyncManager

class GlucometerControllerProducer(
    private val dispatcherProvider: DispatcherProvider,
    private val schedulerProvider: SchedulerProvider,
    private val glucometerControllerPublisher: GlucometerControllerPublisher,
    private val timeSyncManager: TimeSyncManager
) : DeviceControllerFactory {
    override fun create(deviceInfo: BluetoothDeviceInfo): DeviceController {
        val controller = GlucometerController(
            dispatcherProvider = dispatcherProvider,
            schedulerProvider = schedulerProvider,
            timeSyncManager = timeSyncManager
        )
        // Because it is published before being returned, collectors of the publisher's flow get
        // the controller as soon as it exists.
        glucometerControllerPublisher.invoke(controller)
        return controller
    }
}
