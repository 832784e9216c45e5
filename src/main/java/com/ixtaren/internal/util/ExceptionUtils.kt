/*
 * Renders a throwable and its causes as stack-trace text through Android's Log.
 */
package com.ixtaren.internal.util

import android.util.Log

object ExceptionUtils {
    @JvmStatic
    fun getStackTraceString(throwable: Throwable): String = Log.getStackTraceString(throwable)
}
