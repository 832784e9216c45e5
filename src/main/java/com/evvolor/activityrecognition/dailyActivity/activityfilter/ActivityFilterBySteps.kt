/*
 * Common step-threshold check, implemented by each ActivityFilter constant and called through
 * DailyActivityFilterBySteps.
 */
package com.evvolor.activityrecognition.dailyActivity.activityfilter

import com.evvolor.activityrecognition.entities.DayActivityEntity.SessionEntity.SegmentEntity

interface ActivityFilterBySteps {
    fun hasEnoughSteps(entity: SegmentEntity?): Boolean
}
