/*
 * Gives access to the system's default Bluetooth adapter and to the GATT factory, looking the
 * adapter up again on every property read.
 */
package com.meldalio.bluecandy.android

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.meldalio.bluecandy.android.gatt.BluetoothGattFactory
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.BluetoothOffException

class BluetoothProvider(
    private val context: Context,
    val gattFactory: BluetoothGattFactory,
) {
    private val adapterOrNull: BluetoothAdapter? get() = BluetoothAdapter.getDefaultAdapter()
    val hasBluetoothAdapter: Boolean get() = adapterOrNull != null

    val adapter: BluetoothAdapter
        get() = adapterOrNull
            ?: throw BluetoothException("Android bluetooth adapter is null")

    /**
     * Checks for an adapter first, so this returns false instead of throwing when none exists.
     */
    val isBluetoothEnabled: Boolean get() = hasBluetoothAdapter && adapter.isEnabled

    /**
     * Throws BluetoothException when there is no adapter and BluetoothOffException when the
     * adapter is disabled.
     */
    fun assertBluetoothEnabled() {
        if (!adapter.isEnabled) {
            throw BluetoothOffException()
        }
    }
}
