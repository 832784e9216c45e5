/*
 * Pairs a friendly device name with a device as private properties.
 */
package com.meldalio.bluecandy.api.scanning

import com.meldalio.bluecandy.api.BluetoothDevice

data class ClassicScanResult(
    private val friendlyDeviceName: String,
    private val device: BluetoothDevice,
)
