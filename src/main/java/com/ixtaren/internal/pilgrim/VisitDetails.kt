/*
 * Looks up the WifiManager and returns the connected network's SSID, BSSID and signal strength. It
 * returns null when there is no manager, no connection info or no network.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import android.net.wifi.WifiManager
import app.sdk.core.model.WifiConnectionInfo

/**
 * The wifi network a new visit is recorded with.
 */
class VisitDetails(private val context: Context) {
    fun current(): WifiConnectionInfo? {
        // Uses the application context to get the system service.
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager? ?: return null
        val info = wifi.connectionInfo ?: return null
        // A networkId of -1 means the device is not associated with any network, so there is
        // nothing to record.
        return if (info.networkId == -1) null else WifiConnectionInfo(info.ssid, info.bssid, info.rssi)
    }
}
