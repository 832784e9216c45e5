/*
 * Range checks run before encoding, throwing DataConverterException that names the bounds and the
 * value.
 */
@file:JvmName("DataConverterKt")

package com.meldalio.bluecandy.api.gatt.dataconverters

fun UByte.mustBeBetween(min: UByte, max: UByte) {
    if (this < min || this > max) {
        throw DataConverterException("The byte value must be between $min and $max, but is $this")
    }
}

fun UShort.mustBeBetweenOr(min: UShort, max: UShort, or: UShort) {
    // The or value passes even outside the range, as year 0 does against 1582..9999.
    if (this != or && (this < min || this > max)) {
        throw DataConverterException("The int value must be between $min and $max or $or, but is $this")
    }
}
