package com.ixtaren.api.types

/**
 * The circle around a stop; leaving it means the user departed.
 */
data class StopRegion(val lat: Double, val lng: Double, val radius: Double)
