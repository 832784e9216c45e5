package com.meldalio.bluecandy.api.gatt.controller

import com.meldalio.bluecandy.api.BluetoothDeviceInfo

/**
 * Makes the controller that drives one connected device of a DeviceConfig's type.
 */
interface DeviceControllerFactory {
    fun create(deviceInfo: BluetoothDeviceInfo): DeviceController
}
