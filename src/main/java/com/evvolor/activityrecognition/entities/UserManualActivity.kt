/*
 * Adapts a manually entered activity to the shared item view. Start is parsed from the server
 * string on each read, and end is not stored but derived from start plus duration.
 */
package com.evvolor.activityrecognition.entities

import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.core.utils.Utils

import java.util.Calendar
import java.util.Date

class UserManualActivity(val manualActivity: DayActivityEntity.ActivityEntity.ManualActivity) :
    IUserActivityItem {

    override val start: Date
        get() = Utils.convertServerStringToDate(manualActivity.start, true)

    /**
     * Builds end by adding the duration in minutes to start: a start of 10:00 with 45 minutes
     * gives 10:45.
     */
    override val end: Date
        get() {
            val instance = Calendar.getInstance()

            instance.time = Utils.convertServerStringToDate(manualActivity.start, true)
            instance.add(Calendar.MINUTE, manualActivity.duration)

            return instance.time
        }

    override val duration: Int
        get() = manualActivity.duration

    /**
     * The type id is used as the enum ordinal, so it must lie within the declared constants or the
     * array lookup throws.
     */
    override val activityType: ManualActivityType
        get() = ManualActivityType.values()[manualActivity.activityTypeId]
}
