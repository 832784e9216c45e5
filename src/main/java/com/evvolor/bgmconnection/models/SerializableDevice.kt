/*
 * Holds the device record that SharedPreferencesHelper saves as JSON: the name stays private, and
 * deviceInfo is what connect reuses.
 */
package com.evvolor.bgmconnection.models

import com.meldalio.bluecandy.api.BluetoothDeviceInfo

import java.io.Serializable

data class SerializableDevice(private val name: String, val deviceInfo: BluetoothDeviceInfo) : Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
