/*
 * Computes the next speed as an average that weighs the newest measured speed and the stored speed
 * equally. A STILL motion reading from less than two minutes before the fix counts as zero speed.
 */
package com.ixtaren.internal.stopdetection

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.pilgrim.PilgrimPreferences
import com.ixtaren.internal.util.LocationUtils
import java.util.concurrent.TimeUnit

/**
 * Exponential moving average of the speed; a recent STILL reading counts as standing still.
 */
class EmaSpeedStrategy(preferences: PilgrimPreferences) : BaseSpeedStrategy(preferences) {
    override fun algorithm() = StopDetectionAlgorithm.EMA

    override fun nextSpeed(previous: FoursquareLocation, location: FoursquareLocation, motion: GoogleMotionReading?): Double {
        // A non-positive time gap returns the stored speed unchanged, avoiding a division by zero.
        val seconds = (location.time - previous.time) / TimeUnit.SECONDS.toMillis(1).toDouble()
        if (seconds <= 0) return state.speed
        // The reading's age is measured against the location's time, not the clock.
        val still = motion?.motionType == GoogleMotionReading.MotionType.STILL &&
            location.time - motion.timestamp < TimeUnit.MINUTES.toMillis(2)
        val speed = if (still) 0.0 else LocationUtils.distanceBetween(previous, location) / seconds
        // Example: fixes 50 m and 10 s apart give 5 m/s; with a stored 1 m/s the result is 0.5*5 +
        // 0.5*1 = 3 m/s.
        return ALPHA * speed + (1 - ALPHA) * state.speed
    }

    companion object {
        private const val ALPHA = 0.5
    }
}
