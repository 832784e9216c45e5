package com.meldalio.bluecandy.api.gatt.dataconverters

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

/**
 * Fields are parsed as GMT with zero offset, never device-local time.
 */
public fun DateTime.toDate(): Date =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).also {
        it.timeZone = SimpleTimeZone(0, "GMT")
    }.parse("$year-$month-$day $hours:$minutes:$seconds")
