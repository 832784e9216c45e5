/*
 * Passes bytes through untouched: the whole array is written as is, and reading returns the bytes
 * from readBytesAll.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter
import com.meldalio.binarydata.readBytesAll

class ByteArrayDataConverter : DataConverter<ByteArray> {

    override fun toGattData(dataWriter: DataWriter, value: ByteArray) {
        dataWriter.writeBytes(value)
    }

    override fun toValue(dataReader: DataReader): ByteArray {
        return dataReader.readBytesAll()
    }
}
