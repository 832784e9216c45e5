/*
 * Reads one remote characteristic as a ResultAction whose result is the received bytes as a
 * DataReader. onRun only starts the platform read. The value arrives later through
 * onCharacteristicRead, which calls succeed with the reader only when both the status check and
 * the characteristic id check pass.
 */
package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.meldalio.binarydata.DataReader
import com.meldalio.bluecandy.api.gatt.GattStatus
import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.core.gatt.internal.actions.ResultAction

internal class AndroidGattCharacteristicReadAction(
    private val remote: BluetoothGatt,
    private val expectedCharacteristicId: Characteristic.Id,
    private val characteristic: BluetoothGattCharacteristic
) : ResultAction<DataReader>() {

    override fun onRun() {
        // A false return means the platform did not start the read, so the action fails at once,
        // naming the characteristic id and the command that failed.
        if (!remote.readCharacteristic(characteristic)) {
            fail(AndroidBluetoothCommandFailedException(expectedCharacteristicId, "readCharacteristic"))
        }
    }

    override fun onCharacteristicRead(characteristicId: Characteristic.Id, dataReader: DataReader, status: GattStatus) {
        // The && short-circuits, so checkId runs only after checkGattStatus returned true, and
        // succeed is reached only when both return true.
        if (checkGattStatus(status) && checkId(expectedCharacteristicId, characteristicId)) {
            succeed(dataReader)
        }
    }

    override fun toString(): String {
        return "AndroidGattCharacteristicReadAction(expectedCharacteristicId=$expectedCharacteristicId)"
    }
}
