/*
 * Starts and stops the Android current-time service, keeping the start intent so that a later stop
 * can target the same service.
 */
package com.meldalio.bluecandy.glucometer.sdk

import android.content.Context
import android.content.Intent
import com.meldalio.bluecandy.android.timesync.AndroidCurrentTimeService

class TimeSyncManager(private val context: Context) {

    private var currentTimeServiceIntent: Intent? = null

    internal fun startService() {
        val intent = Intent(context, AndroidCurrentTimeService::class.java)
        currentTimeServiceIntent = intent
        context.startService(intent)
    }

    /**
     * Does nothing if startService was never called. The intent is not cleared, so a repeated call
     * sends the stop again.
     */
    internal fun stopService() {
        currentTimeServiceIntent?.let {
            context.stopService(it)
        }
    }
}
