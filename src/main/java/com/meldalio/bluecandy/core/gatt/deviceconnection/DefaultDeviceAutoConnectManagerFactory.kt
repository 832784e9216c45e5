/*
 * Builds one DeviceAutoConnectManager per device from dependencies held since construction. Each
 * create call returns a new manager, so two calls for the same device give two independent
 * managers, each with its own connection, error flow and reconnect timer.
 */
package com.meldalio.bluecandy.core.gatt.deviceconnection

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.async.rx.TimerFactory
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceAutoConnectManagerFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionFactory

class DefaultDeviceAutoConnectManagerFactory(
    private val deviceConnectionFactory: DeviceConnectionFactory,
    private val timerFactory: TimerFactory,
    private val deviceConfigSet: DeviceConfigSet,
    private val dispatcherProvider: DispatcherProvider
) : DeviceAutoConnectManagerFactory {
    /**
     * The return type is this package's manager class rather than the interface, so callers can
     * also read isEnabled and isReconnectScheduled.
     */
    override fun create(deviceInfo: BluetoothDeviceInfo): DeviceAutoConnectManager = DeviceAutoConnectManager(
        deviceInfo,
        deviceConnectionFactory,
        deviceConfigSet,
        timerFactory,
        dispatcherProvider
    )
}
