/*
 * Maps the Client Characteristic Configuration flags to and from bytes: reading takes one byte and
 * uses bit0 for notifications and bit1 for indications, ignoring the other bits.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter
import com.meldalio.binarydata.bit0
import com.meldalio.binarydata.bit1
import com.meldalio.binarydata.ofBits

class ClientCharacteristicConfigurationDataConverter :
    DataConverter<ClientCharacteristicConfigurationValue> {

    override fun toValue(dataReader: DataReader): ClientCharacteristicConfigurationValue {
        return dataReader.readUInt8().let {
            ClientCharacteristicConfigurationValue(
                notificationsEnabled = it.bit0,
                indicationsEnabled = it.bit1,
            )
        }
    }

    override fun toGattData(
        dataWriter: DataWriter,
        value: ClientCharacteristicConfigurationValue,
    ) {
        dataWriter.writeUInt8(
            UByte.ofBits(
                value.notificationsEnabled,
                value.indicationsEnabled,
            )
        )
        // A zero second byte makes the written value two bytes long, while toValue consumes only
        // one.
        dataWriter.writeUInt8((0u).toUByte())
    }
}
