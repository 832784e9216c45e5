/*
 * Adapts the platform Bluetooth adapter to the library's BluetoothAdapter interface, wrapping each
 * platform device with AndroidBluetoothDevice.Factory so callers only see library device types.
 */
package com.meldalio.bluecandy.android

import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.bluecandy.android.socket.AndroidBluetoothSocketConnectionFactory
import com.meldalio.bluecandy.api.BluetoothAdapter
import com.meldalio.bluecandy.api.BluetoothDevice

class AndroidBluetoothAdapter(
    private val bluetoothProvider: BluetoothProvider,
    private val socketFactory: AndroidBluetoothSocketConnectionFactory,
    private val androidBluetoothDeviceFactory: AndroidBluetoothDevice.Factory,
    private val dispatcherProvider: DispatcherProvider,
) : BluetoothAdapter {

    /**
     * Read once at construction. BluetoothProvider.adapter throws BluetoothException when the
     * device has no default adapter, so constructing this class fails in that case.
     */
    private val adapter = bluetoothProvider.adapter

    /**
     * Builds a new set of wrapper objects on every read.
     */
    override val bondedDevices: Set<BluetoothDevice>
        get() = adapter.bondedDevices.map(androidBluetoothDeviceFactory::create).toSet()

    override val isEnabled: Boolean
        get() = adapter.isEnabled

    override fun getBluetoothDevice(address: String): com.meldalio.bluecandy.core.BluetoothDevice {
        val remoteDevice = adapter.getRemoteDevice(address)
        return androidBluetoothDeviceFactory.create(remoteDevice)
    }

    override fun toString(): String = "Android 2.0"
}
