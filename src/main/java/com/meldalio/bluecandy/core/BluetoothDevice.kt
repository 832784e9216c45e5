/*
 * Extends the public device type with autoConnectGatt, which takes a GattCallback, returns a
 * GattRemote and may throw BluetoothException.
 */
package com.meldalio.bluecandy.core

import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.core.gatt.internal.GattCallback
import com.meldalio.bluecandy.core.gatt.internal.GattRemote

interface BluetoothDevice : com.meldalio.bluecandy.api.BluetoothDevice {

    @Throws(BluetoothException::class)
    fun autoConnectGatt(
        callback: GattCallback,
    ): GattRemote
}
