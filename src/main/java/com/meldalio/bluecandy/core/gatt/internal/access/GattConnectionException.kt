/*
 * A BluetoothException subtype carrying a message and an optional cause.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import com.meldalio.bluecandy.api.BluetoothException

class GattConnectionException(message: String, cause: Throwable? = null) : BluetoothException(message, cause)
