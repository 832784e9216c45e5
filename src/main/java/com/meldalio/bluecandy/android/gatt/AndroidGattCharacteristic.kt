/*
 * Adapts an Android BluetoothGattCharacteristic to the core Characteristic model. The id is built
 * from the parent service id, and the read, write and observe capabilities come from Android's
 * property bitmask. Each child descriptor is wrapped and added. The create methods then return
 * actions that run against the same BluetoothGatt and characteristic.
 */
package com.meldalio.bluecandy.android.gatt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter
import com.meldalio.bluecandy.api.gatt.access.Service
import com.meldalio.bluecandy.core.gatt.internal.access.Characteristic
import com.meldalio.bluecandy.core.gatt.internal.access.GattConnection
import com.meldalio.bluecandy.core.gatt.internal.actions.Action
import com.meldalio.bluecandy.core.gatt.internal.actions.ResultAction

internal class AndroidGattCharacteristic(
    private val remote: BluetoothGatt,
    gattConnection: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    serviceId: Service.Id
) : Characteristic(gattConnection) {

    /**
     * Including instanceId keeps characteristics that share a uuid within one service distinct.
     */
    override val id = com.meldalio.bluecandy.api.gatt.access.Characteristic.Id(serviceId, characteristic.uuid, characteristic.instanceId)

    @SuppressLint("SyntheticAccessor")
    override val properties = run {
        val flags = characteristic.properties
        val canRead = flags.checkFlag(BluetoothGattCharacteristic.PROPERTY_READ)
        // Either acknowledged or unacknowledged write support counts as writable.
        val canWrite = flags.checkFlag(BluetoothGattCharacteristic.PROPERTY_WRITE) || flags.checkFlag(BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
        // Either notify or indicate support counts as observable.
        val canObserve = flags.checkFlag(BluetoothGattCharacteristic.PROPERTY_NOTIFY) || flags.checkFlag(BluetoothGattCharacteristic.PROPERTY_INDICATE)

        com.meldalio.bluecandy.api.gatt.access.Characteristic.Properties(canRead, canWrite, canObserve)
    }

    /**
     * Must stay below the id declaration, because Kotlin runs initializers in order and descriptor
     * ids are built from this characteristic's id.
     */
    init {
        characteristic.descriptors.forEach {
            add(AndroidGattDescriptor(remote, gattConnection, it, id))
        }
    }


    override fun createReadAction(): ResultAction<DataReader> = AndroidGattCharacteristicReadAction(remote, id, characteristic)

    /**
     * The bytes are taken from dataWriter when the action is created, not when it runs.
     */
    override fun createWriteAction(dataWriter: DataWriter): Action = AndroidGattCharacteristicWriteAction(remote, id, characteristic, dataWriter.bytes)

    override fun createObserveChangesAction(): Action = AndroidGattCharacteristicObserveChangesAction(remote, id, characteristic)

}
