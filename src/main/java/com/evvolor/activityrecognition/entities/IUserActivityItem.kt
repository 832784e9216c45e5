/*
 * Common read-only view of an activity entry: its time span, minutes and manual type.
 */
package com.evvolor.activityrecognition.entities

import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType

import java.util.Date

interface IUserActivityItem {
    val start: Date

    val end: Date

    val duration: Int

    val activityType: ManualActivityType
}
