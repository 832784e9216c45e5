/*
 * Declares the step that actually starts bonding; BluetoothDeviceBonder runs it once its listener
 * is ready.
 */
package com.meldalio.bluecandy.android.bonding

import android.bluetooth.BluetoothDevice

fun interface BondInstruction {

    suspend fun run(device: BluetoothDevice)
}
