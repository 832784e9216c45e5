/*
 * Wraps a week of nullable reports for each domain and exposes accessors by day index or for the
 * whole week. Each accessor puts a default in place of missing data, so callers never see null
 * except for the medication goal.
 */
package com.evvolor.app.hp.model

import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.app.domains.medication.model.goals.MedicationGoalData
import com.evvolor.app.domains.weight.model.WeightProgressData
import com.evvolor.app.presentation.nutrition.util.isEnabled
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.mealslibrary.models.MealGoal

data class HpWeekData(
    private val weekActivities: List<DayActivityEntity>?,
    private val weekActivityPlans: List<WeekPlan>?,
    private val reportedMeals: List<Int>?,
    private val mealGoal: MealGoal?,
    private val weightProgress: WeightProgressData?,
    private val bgmReports: List<List<BgmMeasurement>>?,
    private val medicationsReports: List<MedicationGoalData>?,
) {

    /**
     * A null or empty list gives a fresh DayActivityEntity. A non-empty list is indexed directly,
     * so the index must be in range.
     */
    fun getDayActivities(index: Int): DayActivityEntity {
        return weekActivities?.takeIf { it.isNotEmpty() }
            ?.get(index)
            ?: DayActivityEntity()
    }

    fun getMedicationDailyGoal(index: Int): MedicationGoalData? {
        return medicationsReports?.takeIf { it.isNotEmpty() }?.get(index)
    }

    fun getDailyBGM(index: Int): List<BgmMeasurement> {
        return bgmReports?.takeIf { it.isNotEmpty() }?.get(index) ?: emptyList()
    }

    /**
     * Takes the first plan's goal and divides it by 5 with integer division, so 150 gives 30 and 7
     * gives 1. With no plan the result is 0.
     */
    fun getCurrentWeekDailyGoal(): Int {
        return weekActivityPlans?.firstOrNull()?.goal?.div(5) ?: 0
    }

    /**
     * Only a null list falls back to 0. A non-null list is indexed directly, with no emptiness
     * check.
     */
    fun getDailyReportedMeals(index: Int): Int {
        return reportedMeals?.get(index) ?: 0
    }

    fun getIsMealGoal(): Boolean {
        return mealGoal?.isEnabled() ?: false
    }

    /**
     * When weight data is missing, a default WeightProgressData is returned.
     */
    fun getWeightProgress(): WeightProgressData = weightProgress ?: WeightProgressData()

}
