/*
 * Opens a GATT connection to a device over the LE transport. It returns the platform handle, or
 * throws BluetoothException when connectGatt produces none.
 */
package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.content.Context
import com.meldalio.bluecandy.api.BluetoothException

class BluetoothGattFactory(
    private val context: Context
) {
    @Throws(BluetoothException::class)
    fun createGatt(device: BluetoothDevice, callback: BluetoothGattCallback): BluetoothGatt {
        // The second argument is autoConnect set to true, so the platform keeps the request
        // pending until the device becomes available instead of making a single direct attempt. A
        // null result is turned into the exception.
        return device.connectGatt(
            context,
            true,
            callback,
            BluetoothDevice.TRANSPORT_LE
        ) ?: throw BluetoothException(
            "Can't create a BluetoothGatt while calling connectGatt on the BluetoothDevice. " +
                "Make sure the user has bluetooth enabled."
        )
    }
}
