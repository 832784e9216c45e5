package com.meldalio.binarydata

import java.io.ByteArrayOutputStream

/**
 * Collects written values in order. Writers made from this one through littleEndian() append to
 * the same bytes.
 */
open class DataWriter internal constructor(internal val stream: ByteArrayOutputStream) {

    constructor() : this(ByteArrayOutputStream())

    val bytes: ByteArray
        get() = stream.toByteArray()

    fun writeUInt8(value: UByte) {
        stream.write(value.toInt())
    }

    fun writeBytes(value: ByteArray) {
        stream.write(value, 0, value.size)
    }
}
