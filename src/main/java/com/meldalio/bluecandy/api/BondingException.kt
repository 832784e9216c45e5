package com.meldalio.bluecandy.api

/**
 * Bonding ended in a state other than bonded, or the bond state could not be followed.
 */
class BondingException @JvmOverloads constructor(
    message: String,
    cause: Throwable? = null,
) : BluetoothException(message, cause)
