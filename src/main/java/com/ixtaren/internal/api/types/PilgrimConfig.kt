package com.ixtaren.internal.api.types

import com.ixtaren.api.types.LocationPriority
import com.ixtaren.api.types.StopRegion

/**
 * The engine settings the server sends with its responses.
 */
data class PilgrimConfig(
    val stopDetect: StopDetect?,
    val nextPing: NextPing?,
    val features: Map<String, String>?,
    val thresholds: Thresholds?
)

/** Speeds in m/s; a location is requested every sampleRateInSeconds. */
data class StopDetect(
    val lowThres: Double,
    val highThres: Double,
    val sampleRateInSeconds: Long,
    var fastestIntervalInSeconds: Long,
    val locationPriority: LocationPriority?
)

/** Where the next departure is watched for; mallMode marks a stop inside a large venue. */
data class NextPing(private val region: StopRegion?, val mallMode: Boolean) {
    fun stopRegion(): StopRegion? = region
}

/** How far (meters) and how long (seconds) the user must move before the user state is asked again. */
data class Thresholds(private val minDistance: Double, private val minTime: Double) {
    fun minDistance() = minDistance

    fun minTime() = minTime
}
