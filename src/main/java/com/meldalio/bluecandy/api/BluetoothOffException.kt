package com.meldalio.bluecandy.api

/**
 * Exception to indicate that Bluetooth is turned off.
 */
class BluetoothOffException : BluetoothException {
    @JvmOverloads
    constructor(message: String = "Bluetooth is turned off.") : super(message)
}
