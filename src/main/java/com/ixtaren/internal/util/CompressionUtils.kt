package com.ixtaren.internal.util

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

object CompressionUtils {
    /** Gzip of the UTF-8 text, null when it cannot be written. */
    @JvmStatic
    fun compress(text: String): ByteArray? =
        try {
            val bytes = ByteArrayOutputStream()
            GZIPOutputStream(bytes).use { it.write(text.toByteArray(Charsets.UTF_8)) }
            bytes.toByteArray()
        } catch (e: IOException) {
            FsLog.e("Could not compress", e)
            null
        }
}
