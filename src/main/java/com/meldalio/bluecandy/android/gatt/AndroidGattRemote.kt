/*
 * Adapts a platform BluetoothGatt to the core GattRemote interface. It forwards close, disconnect
 * and service discovery to that handle, and hands out GattAccess objects built over the same
 * handle.
 */
package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothGatt
import com.meldalio.bluecandy.android.bluetoothOperationCheck
import com.meldalio.bluecandy.api.gatt.access.GattAccess
import com.meldalio.bluecandy.core.gatt.internal.GattRemote
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnection
import com.meldalio.monitoring.log.Log

internal class AndroidGattRemote(private val bluetoothGatt: BluetoothGatt) : GattRemote {

    override fun close() {
        // A NullPointerException thrown by close is logged as a non-fatal crash and swallowed, so
        // it never reaches the caller.
        try {
            bluetoothGatt.close()
        }
        catch (e: NullPointerException){
            Log.logNonFatalCrash(e)
        }
    }

    override fun disconnect() {
        bluetoothGatt.disconnect()
    }

    override fun discoverServices() {
        // The boolean from discoverServices tells whether discovery was started and is passed to
        // bluetoothOperationCheck. The services themselves arrive later through the platform
        // callback.
        bluetoothOperationCheck(bluetoothGatt.discoverServices())
    }

    /**
     * Each call constructs a new AndroidGattAccess over the shared BluetoothGatt.
     */
    override fun getGattAccess(gattConnection: GattConnection): GattAccess {
        return AndroidGattAccess(bluetoothGatt, gattConnection)
    }
}
