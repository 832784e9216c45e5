package com.ixtaren.internal.util.m

import android.annotation.TargetApi
import android.net.wifi.ScanResult
import android.os.SystemClock

import java.util.concurrent.TimeUnit

@TargetApi(17)
/**
 * Implementation of `DeviceState` to work with API level 17 - Build.VERSION_CODES.JELLY_BEAN_MR1.
 */
open class ScanTimestampDeviceState : LegacyDeviceState() {

    override fun scanAgeSeconds(scanResult: ScanResult): Long {
        // This is the wall-clock time of boot, because elapsedRealtime counts from boot.
        val wallClockMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val scanTimeElapsedMillis = TimeUnit.MICROSECONDS.toMillis(scanResult.timestamp)
        // Gives the scan's age in seconds, e.g. boot at 1,000,000 ms plus a timestamp of 6,000,000
        // µs, with the clock now at 1,010,000 ms, gives 4.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - (wallClockMillis + scanTimeElapsedMillis))
    }
}
