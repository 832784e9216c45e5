/*
 * Implements a Log.Engine that prints debug, info, key-value and non-fatal crash messages to
 * standard output, each with a fixed prefix. It reports itself as always initialized.
 */
package com.meldalio.bluecandy.glucometer.sdk

import com.meldalio.monitoring.log.Log

class GlucometerSdkLoggerEngine : Log.Engine {

    override val isInitialized = true

    /**
     * The tag and throwable are ignored, and only the message is printed.
     */
    override fun d(tag: String, message: String, throwable: Throwable?) {
        println("[GlucometerSdkLogger] Debug: $message")
    }

    override fun i(tag: String, message: String, throwable: Throwable?) {
        println("[GlucometerSdkLogger] Info: $message")
    }

    override fun setValue(key: String, value: String) {
        println("[GlucometerSdkLogger] Info set: $key : $value")
    }

    override fun logNonFatalCrash(tag: String, throwable: Throwable) {
        println("[GlucometerSdkLogger] Exception: $throwable")
    }

    companion object
}
