/*
 * Writes bytes to one remote descriptor as an Action with no result. onRun stores the value and
 * asks the platform to write it. onDescriptorWrite later reports the outcome, and succeed is
 * called only when both the status check and the descriptor id check return true.
 */
package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import com.meldalio.bluecandy.api.gatt.GattStatus
import com.meldalio.bluecandy.api.gatt.access.Descriptor
import com.meldalio.bluecandy.core.gatt.internal.actions.Action

internal class AndroidGattDescriptorWriteAction(
    private val remote: BluetoothGatt,
    private val expectedDescriptorId: Descriptor.Id,
    private val descriptor: BluetoothGattDescriptor,
    private val data: ByteArray
) : Action() {

    override fun onRun() {
        // Set before the write call because writeDescriptor sends the value currently stored on
        // the descriptor object.
        descriptor.value = data
        // A false return means the write was not started, so the action fails immediately.
        if (!remote.writeDescriptor(descriptor)) {
            fail(AndroidBluetoothCommandFailedException(expectedDescriptorId, "writeDescriptor"))
        }
    }

    override fun onDescriptorWrite(descriptorId: Descriptor.Id, status: GattStatus) {
        if (checkGattStatus(status) && checkId(expectedDescriptorId, descriptorId)) {
            succeed()
        }
    }

    override fun toString(): String {
        return "AndroidGattDescriptorWriteAction(expectedDescriptorId=$expectedDescriptorId)"
    }
}
