/*
 * Encodes DateTime as seven little-endian bytes, a two-byte year followed by month, day, hours,
 * minutes and seconds as single bytes, and decodes them back in the same order. Writing checks
 * each field just before writing it, so a bad field throws after the earlier bytes are already
 * written; reading checks no ranges. toDate turns the fields into a text timestamp and parses it
 * with SimpleDateFormat.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter
import com.meldalio.binarydata.littleEndian
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateTimeDataConverter : DataConverter<DateTime> {

    override fun toGattData(dataWriter: DataWriter, value: DateTime) {
        val writer = dataWriter.littleEndian()
        value.year.mustBeBetweenOr(1582u, 9999u, 0u)
        writer.writeUInt16(value.year)
        // Month and day accept 0 as well as their calendar ranges, like the year's 0.
        value.month.mustBeBetween(0u, 12u)
        writer.writeUInt8(value.month)
        value.day.mustBeBetween(0u, 31u)
        writer.writeUInt8(value.day)
        value.hours.mustBeBetween(0u, 23u)
        writer.writeUInt8(value.hours)
        value.minutes.mustBeBetween(0u, 59u)
        writer.writeUInt8(value.minutes)
        value.seconds.mustBeBetween(0u, 59u)
        writer.writeUInt8(value.seconds)
    }

    override fun toValue(dataReader: DataReader): DateTime {
        val reader = dataReader.littleEndian(7)
        return DateTime(
            year = reader.readUInt16(),
            month = reader.readUInt8(),
            day = reader.readUInt8(),
            hours = reader.readUInt8(),
            minutes = reader.readUInt8(),
            seconds = reader.readUInt8(),
        )
    }

    companion object {
    }
}

/**
 * Fields are parsed in the device's time zone, the zone the phone's Current Time service sets the meter's clock in.
 */
public fun DateTime.toDate(): Date =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("$year-$month-$day $hours:$minutes:$seconds")
