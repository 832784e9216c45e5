/*
 * Counts Wi-Fi as enabled when the radio is on or always-available scanning is allowed while it is
 * off, and answers false when the service is missing or either query throws.
 */
package com.ixtaren.internal.util.m

import android.annotation.TargetApi
import android.content.Context
import android.net.wifi.WifiManager

@TargetApi(18)
/**
 * Implementation of `DeviceState` to work with API level 18 - Build.VERSION_CODES.JELLY_BEAN_MR2.
 */
open class WifiDeviceState : ScanTimestampDeviceState() {

    override fun isWifiEnabled(context: Context): Boolean {
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                ?: return false
        return try {
            if (wm.isWifiEnabled || wm.isScanAlwaysAvailable) {
                true
            } else {
                false
            }
        } catch (error: Exception) {
            false
        }
    }
}
