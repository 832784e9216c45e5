/*
 * Base64-encodes bytes as a single line without line breaks.
 */
package com.ixtaren.internal.util

import android.util.Base64

object Base64Utils {
    @JvmStatic
    fun encode(bytes: ByteArray): ByteArray = Base64.encode(bytes, Base64.NO_WRAP)
}
