/*
 * Creates a DeviceConnection for the device described by the given info.
 */
package com.meldalio.bluecandy.api.gatt.deviceconnection

import com.meldalio.bluecandy.api.BluetoothDeviceInfo

interface DeviceConnectionFactory {
    fun create(deviceInfo: BluetoothDeviceInfo): DeviceConnection
}
