/*
 * Provides the baseline device checks: Wi-Fi always counts as enabled and scan age is always zero,
 * charging comes from the sticky battery broadcast, and connectivity comes from the active
 * network.
 */
package com.ixtaren.internal.util.m

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.os.BatteryManager

/**
 * Implementation of `DeviceState` based on the connectivity service and the battery broadcast.
 */
open class LegacyDeviceState() : DeviceState() {

    override fun isWifiEnabled(context: Context): Boolean {
        return true
    }

    override fun isCharging(context: Context): Boolean {
        // Registering a null receiver only returns the last sticky battery intent, without
        // subscribing to updates.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // A missing intent or status gives -1, which matches neither charging nor full, so the
        // result is false.
        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    override fun scanAgeSeconds(scanResult: ScanResult): Long {
        return 0
    }

    override fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return false
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
}
