package com.meldalio.binarydata

import java.nio.ByteBuffer

/**
 * Reader over the given bytes, starting at the first one.
 */
class BaseDataReader(data: ByteArray) : DataReader(ByteBuffer.wrap(data))
