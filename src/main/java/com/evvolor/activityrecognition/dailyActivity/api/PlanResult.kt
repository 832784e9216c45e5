/*
 * Gson target for plan responses, whose data array holds WeekPlan items.
 */
package com.evvolor.activityrecognition.dailyActivity.api

import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan
import com.evvolor.core.api.ArrayResult

class PlanResult : ArrayResult<WeekPlan>()
