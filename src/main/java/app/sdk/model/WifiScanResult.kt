/*
 * One Wi-Fi access-point reading, mapped to JSON by Gson annotations. Frequency is written as
 * "frequency" but is also read from the alternate key "frequecy".
 */
package app.sdk.model

import com.google.gson.annotations.SerializedName

data class WifiScanResult(
        @SerializedName("timestamp") private val timestamp: Long,
        @SerializedName("ssid") private val ssid: String,
        @SerializedName("bssid") private val bssid: String,
        @SerializedName(value = "frequency", alternate = ["frequecy"]) private val frequecy: Int,
        @SerializedName("rssi") private val rssi: Int
)
