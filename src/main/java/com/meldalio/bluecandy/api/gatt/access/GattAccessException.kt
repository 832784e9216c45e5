package com.meldalio.bluecandy.api.gatt.access

import com.meldalio.bluecandy.api.BluetoothException

/**
 * A service, characteristic or descriptor is missing or present twice in the discovered GATT
 * layout.
 */
open class GattAccessException(message: String) : BluetoothException(message)
