/*
 * Turns a Bluetooth device into a BluetoothDeviceInfo, pairing its address with a type ID that
 * GlucometerDeviceFilter derives from its name.
 */
package com.meldalio.bluecandy.glucometer.sdk.extensions

import com.meldalio.bluecandy.api.BluetoothDevice
import com.meldalio.bluecandy.api.BluetoothDeviceInfo
import com.meldalio.bluecandy.glucometer.sdk.pairing.GlucometerDeviceFilter

fun BluetoothDevice.asDeviceInfo(): BluetoothDeviceInfo {
    val typeId = GlucometerDeviceFilter.getTypeId(name)
    return BluetoothDeviceInfo(typeId, address)
}
