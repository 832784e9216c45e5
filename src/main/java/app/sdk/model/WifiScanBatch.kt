/*
 * Wraps a batch of Wi-Fi scan results as the wifi field of a trail payload.
 */
package app.sdk.model

import com.ixtaren.internal.api.types.TrailPayload

class WifiScanBatch(timestamp: Long, val wifi: List<WifiScanResult>) {
    fun toPayload(): TrailPayload {
        return TrailPayload(wifi = wifi)
    }
}
