/*
 * Pairs a time with a motion type; the eight enum entries mirror DetectedActivity's activity kinds
 * one to one, so a reading can be mapped back by comparing detectedActivityType.
 */
package com.ixtaren.internal.api.types

import com.google.android.gms.location.DetectedActivity

/**
 * One activity reading; detectedActivityType is the play services DetectedActivity value.
 */
data class GoogleMotionReading(val timestamp: Long, val motionType: MotionType) {
    enum class MotionType(val detectedActivityType: Int) {
        IN_VEHICLE(DetectedActivity.IN_VEHICLE),
        ON_BICYCLE(DetectedActivity.ON_BICYCLE),
        ON_FOOT(DetectedActivity.ON_FOOT),
        STILL(DetectedActivity.STILL),
        UNKNOWN(DetectedActivity.UNKNOWN),
        TILTING(DetectedActivity.TILTING),
        WALKING(DetectedActivity.WALKING),
        RUNNING(DetectedActivity.RUNNING)
    }
}
