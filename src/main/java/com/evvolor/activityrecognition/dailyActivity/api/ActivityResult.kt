/*
 * Response type for ActivityApi.progress, an ArrayResult of day activity records.
 */
package com.evvolor.activityrecognition.dailyActivity.api

import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.core.api.ArrayResult

class ActivityResult : ArrayResult<DayActivityEntity>() {
}
