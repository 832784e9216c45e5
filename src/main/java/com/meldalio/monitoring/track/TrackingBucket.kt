/*
 * Lists the three categories under which an event can be tracked.
 */
package com.meldalio.monitoring.track

enum class TrackingBucket {
    MARKETING,
    OPTIMIZATION,
    SERVICE_DELIVERY
}
