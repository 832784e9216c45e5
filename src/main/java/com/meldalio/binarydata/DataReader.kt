package com.meldalio.binarydata

import java.nio.ByteBuffer

/**
 * Reads values from a byte buffer in order. Readers made from this one through littleEndian()
 * share its read position.
 */
abstract class DataReader internal constructor(internal val buffer: ByteBuffer) {

    fun readUInt8(): UByte = buffer.get().toUByte()
}
