package com.meldalio.bluecandy.api

/**
 * Base of the errors raised by the Bluetooth stack.
 */
open class BluetoothException @JvmOverloads constructor(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
