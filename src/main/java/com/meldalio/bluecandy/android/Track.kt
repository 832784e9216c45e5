/*
 * Singleton tracker that records an AndroidUnknownGATTError event carrying the GATT status code,
 * in the SERVICE_DELIVERY bucket by default.
 */
package com.meldalio.bluecandy.android

import com.meldalio.monitoring.track.BaseTrack
import com.meldalio.monitoring.track.TrackingBucket

object Track : BaseTrack() {

    fun trackUnknownGattError(status: Int, trackingBucket: TrackingBucket = TrackingBucket.SERVICE_DELIVERY) {
        val properties = mutableMapOf("status" to status)
        track(
            "AndroidUnknownGATTError",
            trackingBucket
        ) {
            // Copies each map entry onto the receiver of the track block.
            for ((key, value) in properties) {
                this[key] = value
            }
        }
    }
}
