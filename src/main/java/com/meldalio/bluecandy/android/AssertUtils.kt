/*
 * Reports a failed condition by printing a BluetoothException stack trace; it does not throw, so
 * execution continues.
 */
package com.meldalio.bluecandy.android

import com.meldalio.bluecandy.api.BluetoothException

internal fun bluetoothOperationCheck(condition: Boolean) {
    if(!condition) {
        val e = BluetoothException("Operation failed")
        println("##### Operation Failed:")
        e.printStackTrace()
    }
}
