/*
 * Bundles one day's inputs for building its tasks: activity, meal count and goal flag, weight
 * progress, glucose readings, the daily activity goal and an optional medication goal.
 */
package com.evvolor.app.hp.model

import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.app.domains.medication.model.goals.MedicationGoalData
import com.evvolor.app.domains.weight.model.WeightProgressData
import com.evvolor.bgm.BgmFeatures
import com.evvolor.bgm.models.BgmMeasurement

class HpTasksData(
    val dayActivityEntity: DayActivityEntity,
    val mealsReported: Int,
    val weightProgressData: WeightProgressData,
    val mealGoal: Boolean,
    val bgList: List<BgmMeasurement>,
    val dailyActivityGoal: Int,
    val medDailyGoal: MedicationGoalData?,
) {
    /**
     * This is read from BgmFeatures once, when each instance is built.
     */
    val minReadings = BgmFeatures.getMinReadings()

}
