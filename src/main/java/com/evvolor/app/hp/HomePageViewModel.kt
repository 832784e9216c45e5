/*
 * Merges five LiveData sources (activity goal status, weight progress, latest meal goal, weekly
 * medication data and the current user) into one weekly goals list for the home screen. The
 * combining lambda casts each slot by position and passes the first four to WeeklyGoals, which
 * produces the list.
 */
package com.evvolor.app.hp

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.app.domains.activity.ActivityGoalModel
import com.evvolor.app.domains.activity.model.ActivityGoalParams
import com.evvolor.app.domains.medication.model.goals.MedicationGoalData
import com.evvolor.app.domains.medication.model.goals.MedicationGoalViewModel
import com.evvolor.app.domains.weight.model.WeightProgressData
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.hp.model.WeeklyGoalData
import com.evvolor.app.hp.model.WeeklyGoals
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.MealGoal
import java.util.Date

class HomePageViewModel : ViewModel() {
    private val TAG = "NewHomePageViewModel"

    // Weekly data
    private val activityGoalViewModel = ActivityGoalModel()
    /**
     * Public because the fragment sets its week dates on resume.
     */
    val weightViewModel = WeightViewModel()
    private val medicationGoalViewModel = MedicationGoalViewModel()

    private val mealViewModel = MealsDatabase.getInstance()
        .mealsGoalsDao
        .getLatestMealGoal()

    private val _date = MutableLiveData<String>()
    /**
     * Values arrive in source order, while WeeklyGoals takes activity, meal, weight, medication,
     * hence indices 0, 2, 1, 3. A source with no value yet, or a value of another type, becomes
     * null through as?. The user value at index 4 is a source but is never passed to WeeklyGoals.
     */
    val goalsList = CombinedLiveData(*arrayOf<LiveData<*>>(
        activityGoalViewModel.goalStatus,
        weightViewModel.progressWeightData,
        mealViewModel,
        medicationGoalViewModel.medWeeklyData,
        UserEvvolor.getUserEvvolorLiveData()
    )) { list: List<Any?> ->
        WeeklyGoals(
            list[0] as? ActivityGoalParams,
            list[2] as? MealGoal,
            list[1] as? WeightProgressData,
            list[3] as? MedicationGoalData
        ).getGoalsList()
    }

    /**
     * Sets the date to the current moment, formatted as a server date string.
     */
    fun updateTime() {
        _date.value = Utils.convertDateToServerString(Date(), true)
    }
}
