/*
 * Before each setValue reaches observers, the condition ids of a non-null list are passed to
 * HealthProfileFeatures.updateSavedConditions. A null value skips that step but is still
 * published.
 */
package com.evvolor.app.healthProfile.model

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData

import com.evvolor.app.healthProfile.HealthProfileFeatures

@StabilityInferred(parameters = 0)
class ConditionsDataListLiveData : MutableLiveData<List<ConditionsData>>() {

    override fun setValue(value: List<ConditionsData>?) {
        value?.let { values ->
            HealthProfileFeatures.updateSavedConditions(values.map { it.id })
        }
        super.setValue(value)
    }
}
