/*
 * Adapts an automatically detected segment to the shared activity item view. Each property reads
 * the wrapped segment on every access, so dates are re-parsed each time.
 */
package com.evvolor.activityrecognition.entities

import com.evvolor.activityrecognition.activityDetection.ActivityType
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.core.utils.Utils

import java.util.Date

import kotlin.math.roundToInt

class UserAutomaticActivity(private val segment: DayActivityEntity.SessionEntity.SegmentEntity) : IUserActivityItem {
    override val start: Date
        get() = Utils.activityDateFormat.parse(segment.start_time)
    override val end: Date
        get() = Utils.activityDateFormat.parse(segment.end_time)
    /**
     * Rounds to the nearest whole minute, so 12.5 minutes becomes 13.
     */
    override val duration: Int
        get() = segment.durationMinutes.roundToInt()

    val item: Any
        get() = segment

    /**
     * Only the walk value maps to walking; every other detected type is reported as running.
     */
    override val activityType: ManualActivityType
        get() = if (segment.activity_type == ActivityType.WALK.value) ManualActivityType.walking else ManualActivityType.running
}
