/*
 * Builds a DeviceAutoConnectManager for the device described by the given BluetoothDeviceInfo.
 */
package com.meldalio.bluecandy.api.gatt.deviceconnection

import com.meldalio.bluecandy.api.BluetoothDeviceInfo

interface DeviceAutoConnectManagerFactory {
    fun create(deviceInfo: BluetoothDeviceInfo): DeviceAutoConnectManager
}
