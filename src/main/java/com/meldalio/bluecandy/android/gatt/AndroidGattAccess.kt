/*
 * Wraps every service that Android's BluetoothGatt reports in an AndroidGattService and adds it,
 * so this access mirrors the remote device's service tree.
 */
package com.meldalio.bluecandy.android.gatt

import android.bluetooth.BluetoothGatt
import com.meldalio.bluecandy.core.gatt.internal.access.GattAccess
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnection

internal class AndroidGattAccess(remote: BluetoothGatt, gattConnection: GattConnection) : GattAccess(gattConnection) {

    init {
        for (service in remote.services) {
            add(AndroidGattService(remote, gattConnection, service))
        }
    }
}
