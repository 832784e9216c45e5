/*
 * Supplies the names that the custom-activity sheets check new input against. addedActivities
 * mirrors the shared AddedCustomActivities LiveData, and manualTypes holds the localized names of
 * twelve fixed types. allActivities combines the two lists again each time the added list emits.
 */
package com.evvolor.app.onboarding.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.app.domains.activity.AddedCustomActivities
import com.evvolor.app.domains.activity.getLocalizedName
import com.evvolor.app.onboarding.viewModels.BaseRegistrationViewModel

class AddCustomActivityViewModel : BaseRegistrationViewModel() {
    private val addedActivities = Transformations.map(AddedCustomActivities.addedCustomActivitiesLiveData) { it }
    /**
     * These names are computed once, when the ViewModel is constructed.
     */
    val manualTypes = listOf(
        ManualActivityType.yoga,
        ManualActivityType.cycling,
        ManualActivityType.swimming,
        ManualActivityType.walking,
        ManualActivityType.running,
        ManualActivityType.dancing,
        ManualActivityType.pilates,
        ManualActivityType.treadmill,
        ManualActivityType.stairs,
        ManualActivityType.gym,
        ManualActivityType.spinning,
        ManualActivityType.other,
    ).map { it.getLocalizedName() }

    /**
     * Custom names come first, then the manual ones, and duplicates are not removed. This mapped
     * LiveData only updates its value while it has an active observer.
     */
    val allActivities: LiveData<List<String>> = Transformations.map(addedActivities) {
        it + manualTypes
    }
}
