package com.meldalio.binarydata

/**
 * A little-endian view of this reader; reading from it moves this reader on too.
 */
fun DataReader.littleEndian(): DataReaderLittleEndian = DataReaderLittleEndian(buffer)

/**
 * Takes the next length bytes from this reader and returns a little-endian reader over just those.
 */
fun DataReader.littleEndian(length: Int): DataReaderLittleEndian =
    DataReaderLittleEndian(ByteArray(length).also { buffer.get(it) })

fun DataWriter.littleEndian(): DataWriterLittleEndian = DataWriterLittleEndian(stream)

val DataReader.bytesLeft: Int
    get() = buffer.remaining()

fun DataReader.readBytesAll(): ByteArray = ByteArray(bytesLeft).also { buffer.get(it) }

fun DataReader.readStringAll(): String = readBytesAll().toString(Charsets.UTF_8)

fun DataWriter.writeString(value: String) = writeBytes(value.toByteArray(Charsets.UTF_8))
