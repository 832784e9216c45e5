/*
 * Encodes and decodes a SystemId as eight little-endian bytes: a 40-bit manufacturer identifier
 * followed by a 24-bit OUI, both written and read in the same order.
 */
package com.meldalio.bluecandy.service.deviceinfo.systemid

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter
import com.meldalio.binarydata.littleEndian
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverter

public class SystemIdDataConverter : DataConverter<SystemId> {

    override fun toGattData(dataWriter: DataWriter, value: SystemId) {
        dataWriter.littleEndian().apply {
            writeUInt40(value.manufacturerId)
            writeUInt24(value.oui)
        }
    }

    override fun toValue(dataReader: DataReader): SystemId {
        dataReader.littleEndian().apply {
            // The read order must mirror toGattData, with manufacturerId first, or the two fields
            // swap bytes.
            val manufacturerId = readUInt40()
            val oui = readUInt24()
            return SystemId(oui, manufacturerId)
        }
    }
}
