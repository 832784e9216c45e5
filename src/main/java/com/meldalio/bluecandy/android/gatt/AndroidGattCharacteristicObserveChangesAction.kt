/*
 * Action that turns on notification delivery for one characteristic. It completes within onRun,
 * succeeding or failing on the boolean that setCharacteristicNotification returns.
 */
package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.core.gatt.internal.actions.Action

internal class AndroidGattCharacteristicObserveChangesAction(
    private val remote: BluetoothGatt,
    private val characteristicId: Characteristic.Id,
    private val characteristic: BluetoothGattCharacteristic
) : Action() {

    override fun onRun() {
        if (remote.setCharacteristicNotification(characteristic, true)) {
            succeed()
        } else {
            // The failure names the characteristic id and the call, so the error shows which
            // command Android rejected.
            fail(AndroidBluetoothCommandFailedException(characteristicId, "setCharacteristicNotification(true)"))
        }
    }

    override fun toString() = "AndroidGattCharacteristicObserveChangesAction(characteristicId=$characteristicId)"
}
