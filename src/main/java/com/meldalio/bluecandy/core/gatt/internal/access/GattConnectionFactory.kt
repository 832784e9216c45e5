/*
 * Creates a GattConnection for a device using auto-connect and may throw BluetoothException.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import com.meldalio.bluecandy.api.BluetoothDevice
import com.meldalio.bluecandy.api.BluetoothException

interface GattConnectionFactory {

    @Throws(BluetoothException::class)
    fun autoConnect(device: BluetoothDevice): GattConnection
}
