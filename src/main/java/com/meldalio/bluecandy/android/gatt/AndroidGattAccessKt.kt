/*
 * Bitmask test: (this and flag) != 0, so 0b1010 with 0b0010 gives true.
 */
package com.meldalio.bluecandy.android.gatt

internal fun Int.checkFlag(flag: Int) = this and flag != 0
