package com.meldalio.binarydata

/**
 * Bit n of a byte, bit 0 being the least significant.
 */
private fun UByte.bit(n: Int): Boolean = (toInt() shr n) and 1 == 1

fun UByte.getBit0(): Boolean = bit(0)
fun UByte.getBit1(): Boolean = bit(1)
fun UByte.getBit2(): Boolean = bit(2)
fun UByte.getBit3(): Boolean = bit(3)
fun UByte.getBit4(): Boolean = bit(4)
fun UByte.getBit5(): Boolean = bit(5)
fun UByte.getBit6(): Boolean = bit(6)
fun UByte.getBit7(): Boolean = bit(7)

@get:JvmName("bit0")
val UByte.bit0: Boolean
    get() = bit(0)

@get:JvmName("bit1")
val UByte.bit1: Boolean
    get() = bit(1)

fun UByte.setBit(n: Int): UByte = (toInt() or (1 shl n)).toUByte()

fun UByte.getUInt4Low(): UByte = (toInt() and 0x0F).toUByte()

fun UByte.getUInt4High(): UByte = (toInt() shr 4).toUByte()

fun UByte.setUInt4Low(value: UByte): UByte = ((toInt() and 0xF0) or (value.toInt() and 0x0F)).toUByte()

fun UByte.setUInt4High(value: UByte): UByte = ((toInt() and 0x0F) or ((value.toInt() and 0x0F) shl 4)).toUByte()

/**
 * The first argument becomes bit 0, e.g. ofBits(true, false, true) is 0b101.
 */
fun UByte.Companion.ofBits(vararg bits: Boolean): UByte =
    bits.foldIndexed(0) { index, byte, bit -> if (bit) byte or (1 shl index) else byte }.toUByte()

/**
 * Throws IllegalArgumentException instead of truncating a value that does not fit.
 */
fun Int.safeToUInt8(): UByte {
    require(this in 0..0xFF) { "$this does not fit in UInt8" }
    return toUByte()
}

fun Int.safeToUInt16(): UShort {
    require(this in 0..0xFFFF) { "$this does not fit in UInt16" }
    return toUShort()
}
