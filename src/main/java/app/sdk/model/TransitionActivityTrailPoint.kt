/*
 * Turns a recorded activity-transition event, stored as a motion-type name plus a timestamp, into
 * a trail payload holding a motion reading.
 */
package app.sdk.model

import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.TrailPayload
import com.ixtaren.internal.util.FsLog

data class TransitionActivityTrailPoint(val timestamp: Long, val activityEvent: String) {
    fun toMotionRecord(): TrailPayload {
        // valueOf throws IllegalArgumentException if activityEvent is not the exact name of a
        // MotionType constant.
        val detectedActivityType = GoogleMotionReading.MotionType.valueOf(activityEvent).detectedActivityType
        // A timestamp of zero or below yields a payload whose motionRecord is null.
        val record = if (this.timestamp > 0) {
            // Looks up the first constant with the same detectedActivityType. If none matches, it
            // falls back to UNKNOWN and logs an error.
            val motionType = GoogleMotionReading.MotionType.values().firstOrNull { it.detectedActivityType == detectedActivityType }
                    ?: GoogleMotionReading.MotionType.UNKNOWN
            if (motionType == GoogleMotionReading.MotionType.UNKNOWN) {
                FsLog.e("GoogleMotionReading", "Encountered unknown motion type with int: $detectedActivityType")
            }
            GoogleMotionReading(this.timestamp, motionType)
        } else {
            null
        }
        return TrailPayload(motionRecord = record)
    }
}
