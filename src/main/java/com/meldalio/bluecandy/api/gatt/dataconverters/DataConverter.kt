/*
 * Two-way codec for one value type: toGattData writes a value, toValue reads one back.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter

interface DataConverter<TValue>{

    fun toGattData(dataWriter: DataWriter, value: TValue)

    fun toValue(dataReader: DataReader): TValue

}
