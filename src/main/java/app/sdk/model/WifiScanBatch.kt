package app.sdk.model

import com.ixtaren.internal.api.types.b

/**
 * Only the wifi list goes into the payload. The timestamp is a constructor parameter and is not
 * stored.
 */
class WifiScanBatch(timestamp: Long, val wifi: List<WifiScanResult>) {
    fun toPayload(): b {
        return b(wifi = wifi)
    }
}
