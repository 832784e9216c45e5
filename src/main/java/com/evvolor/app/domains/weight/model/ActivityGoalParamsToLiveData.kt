/*
 * Wraps an ActivityGoalParams value in a new LiveData that already holds it, so it can serve as a
 * switchMap transform.
 */
package com.evvolor.app.domains.weight.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.evvolor.app.domains.activity.model.ActivityGoalParams

internal object ActivityGoalParamsToLiveData : (ActivityGoalParams) -> LiveData<ActivityGoalParams> {

    override fun invoke(params: ActivityGoalParams): LiveData<ActivityGoalParams> {
        return MutableLiveData(params)
    }

}
