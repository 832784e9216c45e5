/*
 * Builds the stored device record from a library BluetoothDevice by pairing its name with the
 * result of asDeviceInfo.
 */
package com.evvolor.bgmconnection.extensions

import com.meldalio.bluecandy.api.BluetoothDevice
import com.meldalio.bluecandy.glucometer.sdk.extensions.asDeviceInfo
import com.evvolor.bgmconnection.models.SerializableDevice

fun BluetoothDevice.asSerializableDevice() = SerializableDevice(name, asDeviceInfo())
