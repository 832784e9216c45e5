/*
 * Maps UnspecifiedValue to raw bytes: toGattData writes its data array as it is, and toValue wraps
 * whatever readBytesAll returns in a new UnspecifiedValue.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter
import com.meldalio.binarydata.readBytesAll

internal class UnspecifiedDataConverter : DataConverter<UnspecifiedValue> {

    override fun toGattData(
        dataWriter: DataWriter,
        value: UnspecifiedValue,
    ) {
        dataWriter.writeBytes(value.data)
    }

    override fun toValue(dataReader: DataReader): UnspecifiedValue {
        return UnspecifiedValue(dataReader.readBytesAll())
    }
}
