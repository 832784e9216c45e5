/*
 * Puts a GATT status inside a BluetoothException and names the status in the message.
 */
package com.meldalio.bluecandy.api.gatt

import com.meldalio.bluecandy.api.BluetoothException

class GattStatusException(private val status: GattStatus) :
    BluetoothException("Unsuccessful GATT status: $status")
