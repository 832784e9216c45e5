package com.meldalio.bluecandy.api.gatt.dataconverters

/**
 * Raw bytes of a characteristic whose content is not decoded.
 */
class UnspecifiedValue(val data: ByteArray)
