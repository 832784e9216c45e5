/*
 * Describes a meter model by its id and Bluetooth name pattern.
 */
package com.meldalio.bluecandy.glucometer.sdk.pairing

data class DeviceType(
    private val name: String,
    val id: String,
    val bluetoothId: String
)
