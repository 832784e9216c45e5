/*
 * Builds a GattConnection for a device and starts an auto-connect GATT link that reports into it.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import com.meldalio.bluecandy.api.BluetoothDevice
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.core.gatt.internal.actions.ActionQueue
import com.meldalio.bluecandy.core.gatt.internal.arbiter.Arbiter

internal class DefaultGattConnectionFactory(
    private val arbiter: Arbiter,
) : GattConnectionFactory {

    @Throws(BluetoothException::class)
    override fun autoConnect(device: BluetoothDevice): GattConnection {
        // Each connection gets its own ActionQueue, but the queue and the connection share the
        // same arbiter.
        val gattConnection = GattConnection(
            arbiter = arbiter,
            actionQueue = ActionQueue(arbiter = arbiter)
        )

        // The cast throws ClassCastException for device implementations other than the core one.
        // The connection's callback must exist before the link is opened, and init runs only after
        // the gatt handle is returned.
        val gatt = (device as com.meldalio.bluecandy.core.BluetoothDevice)
            .autoConnectGatt(gattConnection.callback)

        gattConnection.init(gatt)

        return gattConnection
    }
}
