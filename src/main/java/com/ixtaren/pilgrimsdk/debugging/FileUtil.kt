/*
 * Creates a new empty file only when none exists yet, making any missing parent directories first
 * and reporting every failure, including an IOException, as false instead of throwing.
 */
package com.ixtaren.pilgrimsdk.debugging

import java.io.File
import java.io.IOException

internal fun File.create() : Boolean {
    if (exists()) {
        return false
    }

    parentFile?.let {
        if (it.exists()) {
            if (!it.isDirectory) {
                return false
            }
        } else if (!it.mkdirs()) {
            return false
        }
    }

    return try {
        createNewFile()
    } catch (e: IOException) {
        false
    }
}
