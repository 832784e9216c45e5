/*
 * Appends values, low byte first, to a stream that may be shared with other writers. Wider
 * integers are composed from writeUInt8 and writeUInt16. The SFLOAT writer emits the same special
 * codes that the reader decodes.
 */
package com.meldalio.binarydata

import java.io.ByteArrayOutputStream
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Writes multi-byte values least significant byte first.
 */
class DataWriterLittleEndian internal constructor(stream: ByteArrayOutputStream) : DataWriter(stream) {

    fun writeUInt16(value: UShort) {
        writeUInt8(value.toUByte())
        // Example: 0x1234 writes 0x34, then 0x12.
        writeUInt8((value.toInt() shr 8).toUByte())
    }

    fun writeSInt16(value: Short) = writeUInt16(value.toUShort())

    fun writeUInt24(value: UInt) {
        writeUInt16(value.toUShort())
        writeUInt8((value shr 16).toUByte())
    }

    fun writeUInt40(value: ULong) {
        writeUInt16(value.toUShort())
        writeUInt16((value shr 16).toUShort())
        // Example: 0x0102030405 writes 05 04 03 02 01, and any bits above 39 are dropped.
        writeUInt8((value shr 32).toUByte())
    }

    /**
     * Uses the smallest exponent whose mantissa fits, so the value keeps as many digits as SFLOAT
     * holds; e.g. 5.6 is written as 560e-2.
     */
    fun writeSFloatIEEE11073(value: Float) {
        val raw = when {
            value.isNaN() -> SFLOAT_NAN
            value == Float.POSITIVE_INFINITY -> SFLOAT_POSITIVE_INFINITY
            value == Float.NEGATIVE_INFINITY -> SFLOAT_NEGATIVE_INFINITY
            else -> {
                // Exponents are tried from -8 upward. The ±2045 mantissa limit keeps a masked
                // mantissa off the special codes 0x7FE to 0x802. A value needing more than 10^7
                // scaling throws.
                val exponent = (-8..7).firstOrNull { (value / 10.0.pow(it)).roundToLong() in -2045L..2045L }
                    ?: throw IllegalArgumentException("$value is out of the SFLOAT range")
                val mantissa = (value / 10.0.pow(exponent)).roundToLong().toInt()
                ((exponent and 0xF) shl 12) or (mantissa and 0x0FFF)
            }
        }
        writeUInt16(raw.toUShort())
    }
}
