/*
 * Holds a Wi-Fi connection's SSID, BSSID and RSSI as one value.
 */
package app.sdk.core.model

data class WifiConnectionInfo(val ssid: String?, val bssid: String?, val rssi: Int)
