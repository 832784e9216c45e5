/*
 * Converts between strings and GATT data by writing the string with the writer's writeString and
 * reading it back with readStringAll.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter
import com.meldalio.binarydata.readStringAll
import com.meldalio.binarydata.writeString

internal class StringDataConverter : DataConverter<String> {

    override fun toGattData(
        dataWriter: DataWriter,
        value: String,
    ) {
        dataWriter.writeString(value)
    }

    override fun toValue(dataReader: DataReader): String {
        return dataReader.readStringAll()
    }
}
