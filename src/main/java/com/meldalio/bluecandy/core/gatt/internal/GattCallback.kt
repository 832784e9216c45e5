/*
 * Declares the events a GATT connection reports back to its owner. These include connection-state
 * changes, the end of service discovery, the results of characteristic and descriptor reads and
 * writes, unsolicited characteristic changes and fatal errors. Read results carry their payload as
 * a DataReader together with a GattStatus.
 */
package com.meldalio.bluecandy.core.gatt.internal

import com.meldalio.binarydata.DataReader
import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.gatt.GattStatus
import com.meldalio.bluecandy.api.gatt.access.Characteristic
import com.meldalio.bluecandy.api.gatt.access.Descriptor

interface GattCallback {

    fun onConnectionStateChange(
        connectionState: ConnectionState,
        status: GattStatus
    )

    fun onServicesDiscovered(status: GattStatus)

    fun onCharacteristicRead(
        characteristicId: Characteristic.Id,
        dataReader: DataReader,
        status: GattStatus
    )

    fun onDescriptorRead(
        descriptorId: Descriptor.Id,
        dataReader: DataReader,
        status: GattStatus
    )

    fun onCharacteristicWrite(
        characteristicId: Characteristic.Id,
        status: GattStatus
    )

    fun onDescriptorWrite(
        descriptorId: Descriptor.Id,
        status: GattStatus
    )

    /**
     * Unlike the other callbacks, a change notification carries no status, only the characteristic
     * id and its new value.
     */
    fun onCharacteristicChanged(
        characteristicId: Characteristic.Id,
        dataReader: DataReader
    )
    /**
     * Receives every collected BluetoothException at once as a list, not one callback per failure.
     */
    fun onFatalError(exceptions: List<BluetoothException>)
}
