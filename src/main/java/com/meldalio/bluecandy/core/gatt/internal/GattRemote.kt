package com.meldalio.bluecandy.core.gatt.internal

import com.meldalio.bluecandy.api.gatt.access.GattAccess
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnection

// TODO can we have a cleaner abstraction for this? Do we need it?
interface GattRemote {

    /**
     * Builds the GattAccess that is bound to the given connection.
     */
    fun getGattAccess(connection: GattConnection): GattAccess

    fun discoverServices()

    fun disconnect()

    fun close()
}
