package com.ixtaren.internal.network.motion

import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.data.db.tables.ActivityTransitionTable
import pilgrim.sdk.core.data.db.StopRegionStore
import java.util.concurrent.TimeUnit

/**
 * The motion readings recorded from activity transitions.
 */
class MotionLogRepository(private val store: StopRegionStore) {
    private fun table() = store.table(ActivityTransitionTable::class.java)

    /** The latest reading. */
    fun latest(): GoogleMotionReading? = table().latest()?.toMotionRecord()?.motionRecord

    /** The readings of the 10 minutes up to time, oldest first; null when there are none. */
    fun recentReadings(time: Long): List<GoogleMotionReading>? =
        table().since(time - TimeUnit.MINUTES.toMillis(10))
            .filter { it.timestamp <= time }
            .mapNotNull { it.toMotionRecord().motionRecord }
            .reversed()
            .takeIf { it.isNotEmpty() }
}
