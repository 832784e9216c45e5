/*
 * Thin wrappers over android.util.Log. The throwable overload uses the PilgrimSdk tag, and the
 * others take the caller's tag.
 */
package com.ixtaren.internal.util

import android.util.Log

/**
 * The SDK's logcat logging.
 */
object FsLog {
    private const val TAG = "PilgrimSdk"

    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    @JvmStatic
    fun e(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }
}
