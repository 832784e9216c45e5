/*
 * Creates a fresh DeviceConnection for a device on every create call. It hands each one the
 * adapter, GATT connection factory, config set, data converter factory and dispatcher provider
 * given at construction. DeviceAutoConnectManager reaches this through the DeviceConnectionFactory
 * interface and casts the result back to DeviceConnection, which works because this create returns
 * that concrete class.
 */
package com.meldalio.bluecandy.core.gatt.deviceconnection

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.bluecandy.api.BluetoothAdapter
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionFactory
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnectionFactory

class DefaultDeviceConnectionFactory(
    private val bluetoothAdapter: BluetoothAdapter,
    private val gattConnectionFactory: GattConnectionFactory,
    private val deviceConfigSet: DeviceConfigSet,
    private val dataConverterFactory: DataConverterFactory,
    private val dispatcherProvider: DispatcherProvider
) : DeviceConnectionFactory {
    override fun create(deviceInfo: BluetoothDeviceInfo): DeviceConnection =
        DeviceConnection(
            bluetoothAdapter,
            deviceInfo,
            gattConnectionFactory,
            deviceConfigSet,
            dataConverterFactory,
            dispatcherProvider
        )
}
