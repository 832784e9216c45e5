package com.meldalio.bluecandy.api.gatt.specification

import com.meldalio.bluecandy.api.BluetoothException

/**
 * An exception that indicates that the [ServiceDefinition] verification failed
 */
open class ServiceDefinitionException(message: String) : BluetoothException(message)
