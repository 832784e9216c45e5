/*
 * Receives a named event, its buckets and an optional callback on a mutable map.
 */
package com.meldalio.monitoring.track

interface TrackEngine {
    fun track(event: String, vararg bucket: TrackingBucket,
              action : ((MutableMap<String, Any>) -> Unit)?)
}
