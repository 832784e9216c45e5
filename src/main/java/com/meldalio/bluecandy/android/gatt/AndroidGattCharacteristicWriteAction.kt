/*
 * Writes a byte array to one remote characteristic as an Action with no result value. onRun stores
 * the bytes on the characteristic and starts the platform write. The outcome arrives through
 * onCharacteristicWrite, which calls succeed only when the status and the reported id both pass
 * their checks.
 */
package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.meldalio.bluecandy.api.gatt.GattStatus
import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.core.gatt.internal.actions.Action

internal class AndroidGattCharacteristicWriteAction(
    private val remote: BluetoothGatt,
    private val expectedCharacteristicId: Characteristic.Id,
    private val characteristic: BluetoothGattCharacteristic,
    private val data: ByteArray
) : Action() {

    override fun onRun() {
        // The value is set first because writeCharacteristic sends whatever value the
        // characteristic object holds at that moment.
        characteristic.value = data
        // A false return means the write was never started, so the action fails right away,
        // carrying the id and the command name.
        if (!remote.writeCharacteristic(characteristic)) {
            fail(AndroidBluetoothCommandFailedException(expectedCharacteristicId, "writeCharacteristic"))
        }
    }

    override fun onCharacteristicWrite(characteristicId: Characteristic.Id, status: GattStatus) {
        if (checkGattStatus(status) && checkId(expectedCharacteristicId, characteristicId)) {
            succeed()
        }
    }

    override fun toString(): String {
        return "AndroidGattCharacteristicWriteAction(expectedCharacteristicId=$expectedCharacteristicId)"
    }
}
