/*
 * Wraps a discovered BluetoothGattDescriptor as a core Descriptor bound to a GattConnection. Its
 * id combines the owning characteristic's id with the descriptor UUID. Its readable and writable
 * flags are taken once, in init, from the descriptor's permission bits. Each write request becomes
 * an AndroidGattDescriptorWriteAction aimed at the same remote and descriptor.
 */
package com.meldalio.bluecandy.android.gatt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import com.meldalio.binarydata.DataWriter
import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.core.gatt.internal.access.Descriptor
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnection
import com.meldalio.bluecandy.core.gatt.internal.actions.Action
import com.meldalio.bluecandy.api.gatt.access.Descriptor as GattDescriptor

internal class AndroidGattDescriptor(
    private val remote: BluetoothGatt,
    gattConnection: GattConnection,
    private val descriptor: BluetoothGattDescriptor,
    characteristicId: Characteristic.Id
) : Descriptor(gattConnection) {

    /**
     * Because the id includes the characteristic id, two descriptors with the same UUID under
     * different characteristics get different ids.
     */
    override val id = GattDescriptor.Id(characteristicId, descriptor.uuid)

    @SuppressLint("SyntheticAccessor")
    private val properties: GattDescriptor.Properties

    init {
        // Permissions are read only here at construction, so later changes to the platform
        // descriptor's permissions do not reach properties.
        val permissions = descriptor.permissions
        val readable = permissions.checkFlag(BluetoothGattDescriptor.PERMISSION_READ)
        val writable = permissions.checkFlag(BluetoothGattDescriptor.PERMISSION_WRITE)

        properties = GattDescriptor.Properties(
            readable = readable,
            writable = writable
        )
    }

    /**
     * The action expects this descriptor's own id, so the write callback is matched against it.
     * The bytes are read from dataWriter when the action is built, not when it runs.
     */
    override fun createWriteAction(dataWriter: DataWriter): Action {
        return AndroidGattDescriptorWriteAction(
            remote = remote,
            expectedDescriptorId = id,
            descriptor = descriptor,
            data = dataWriter.bytes
        )
    }
}
