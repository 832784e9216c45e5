package com.meldalio.bluecandy.api.gatt.dataconverters

import com.meldalio.bluecandy.api.BluetoothException

/**
 * Thrown if the data is not in the expected format or does not make sense.
 */
class DataConverterException(
    message: String
) : BluetoothException(message)
