/*
 * Builds a new ActivityGoalModel on each call and exposes its goal status as LiveData of
 * ActivityGoalParams through switchMap; the WeightProgressData argument is never read.
 */
package com.evvolor.app.domains.weight.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap

import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.domains.activity.model.ActivityGoalParams

internal object ActivityHistoryMapper : (WeightProgressData) -> LiveData<ActivityGoalParams> {

    override fun invoke(it: WeightProgressData): LiveData<ActivityGoalParams> {
        val activityGoalModel = ActivityGoalModel().also {
            // Inside also, it is the new ActivityGoalModel, not the WeightProgressData argument.
            it.updateDate()
        }
        return activityGoalModel.goalStatus.switchMap(ActivityGoalParamsToLiveData)
    }

}
