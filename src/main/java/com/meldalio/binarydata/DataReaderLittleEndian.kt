package com.meldalio.binarydata

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.pow

/**
 * Reads multi-byte values least significant byte first, as GATT characteristic values are laid out.
 */
class DataReaderLittleEndian internal constructor(buffer: ByteBuffer) :
    DataReader(buffer.order(ByteOrder.LITTLE_ENDIAN)) {

    constructor(data: ByteArray) : this(ByteBuffer.wrap(data))

    fun readUInt16(): UShort = buffer.short.toUShort()

    fun readSInt16(): Short = buffer.short

    fun readUInt24(): UInt = readUInt16().toUInt() or (readUInt8().toUInt() shl 16)

    fun readUInt40(): ULong = buffer.int.toUInt().toULong() or (readUInt8().toULong() shl 32)

    /**
     * IEEE 11073 16-bit SFLOAT: a 4-bit signed exponent (base 10) above a 12-bit signed mantissa.
     * NaN, NRes and the reserved value read as NaN, the infinities as infinities.
     */
    fun readSFloatIEEE11073(): Float {
        val raw = readUInt16().toInt()
        return when (raw) {
            SFLOAT_NAN, SFLOAT_NRES, SFLOAT_RESERVED -> Float.NaN
            SFLOAT_POSITIVE_INFINITY -> Float.POSITIVE_INFINITY
            SFLOAT_NEGATIVE_INFINITY -> Float.NEGATIVE_INFINITY
            else -> {
                val mantissa = (raw and 0x0FFF).let { if (it >= 0x0800) it - 0x1000 else it }
                val exponent = (raw shr 12).let { if (it >= 0x8) it - 0x10 else it }
                (mantissa * 10.0.pow(exponent)).toFloat()
            }
        }
    }
}

internal const val SFLOAT_NAN = 0x07FF
internal const val SFLOAT_NRES = 0x0800
internal const val SFLOAT_RESERVED = 0x0801
internal const val SFLOAT_POSITIVE_INFINITY = 0x07FE
internal const val SFLOAT_NEGATIVE_INFINITY = 0x0802
