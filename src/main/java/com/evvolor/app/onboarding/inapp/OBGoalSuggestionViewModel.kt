/*
 * Holds the activity and meals stage values for the goal suggestion sheet as mediator live data
 * that screens can observe.
 */
package com.evvolor.app.onboarding.inapp

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

@StabilityInferred(parameters = 0)
class OBGoalSuggestionViewModel : ViewModel() {

    val activityStages = MediatorLiveData<OBGoalSuggestionBottomSheet.ActivityStages>()
    val mealsStages = MediatorLiveData<OBGoalSuggestionBottomSheet.MealsStages>()
}
