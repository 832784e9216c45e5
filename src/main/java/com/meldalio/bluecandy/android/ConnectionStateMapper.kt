/*
 * Converts a platform BluetoothProfile connection state to the library's ConnectionState. Unlike
 * bond-state mapping, an unknown value throws IllegalArgumentException instead of mapping to a
 * fallback.
 */
package com.meldalio.bluecandy.android

import android.bluetooth.BluetoothProfile
import com.meldalio.bluecandy.core.gatt.internal.ConnectionState

fun mapConnectionState(androidConnectionState: Int) = when (androidConnectionState) {
    BluetoothProfile.STATE_DISCONNECTED -> ConnectionState.DISCONNECTED
    BluetoothProfile.STATE_CONNECTING -> ConnectionState.CONNECTING
    BluetoothProfile.STATE_CONNECTED -> ConnectionState.CONNECTED
    BluetoothProfile.STATE_DISCONNECTING -> ConnectionState.DISCONNECTING
    else -> throw IllegalArgumentException("Invalid androidConnectionState: $androidConnectionState")
}
