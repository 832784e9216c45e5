/*
 * Holds the LiveData for the meal-goal screen. Database streams of meal goals, the latest weight
 * goal and the weekly medication goal are merged with the AllMealGoals catalog, giving three
 * outputs: sorted summary rows, a flag for showing the snoozed suggestion, and the three latest
 * goals together. setNewMealGoal asks the server for a goal, stores the returned goal and reports
 * the outcome through hasNewGoal. updateDate pushes today's server-format date into _date, which
 * makes the suggestion flag recompute. getPDF downloads a health report and passes the file, or
 * null, to a callback.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.goal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.evvolor.app.api.request.DownloadHealthReport
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.app.presentation.nutrition.adapter.goal.MealGoalAdapter.MealGoalUiData
import com.evvolor.app.presentation.nutrition.adapter.goal.MealGoalAdapter.Type
import com.evvolor.app.presentation.nutrition.model.goal.AllMealGoals
import com.evvolor.app.presentation.nutrition.view.goal.MealGoalAchievedBottomSheet.Stage
import com.evvolor.app.util.CombinedLiveData
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.Utils
import com.evvolor.logger.Logger
import com.evvolor.mealslibrary.api.MealGoalRequest
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.MealGoal
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.weightlib.db.WeightDatabase

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import org.json.JSONObject

class MealGoalViewModel : ViewModel() {
    private val TAG = "MealGoalViewModel"
    // Goal
    val stage = MediatorLiveData<Stage>()
    /**
     * Three CombinedLiveData values below share this stream, so a new latest goal re-runs each of
     * their combiners.
     */
    val lastMealGoal = MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoal()
    val hasNewGoal = MutableLiveData<Boolean>()


    private val currentWeightGoal = WeightDatabase.getInstance().weightGoal().getLatest()

    //suggestion meal goal
    private val _date = MutableLiveData<String>()

    private val allMealGoals = MealsDatabase.getInstance().mealsGoalsDao.getAllMealGoals()

    /**
     * The date is read once, when the ViewModel is built. With medication closed, a LiveData
     * holding null is used, so the third source always exists and yields null.
     */
    private val lastMedicationUserGoalsWeekly =
        if (MedicationFeatures.isMedicationOpen()) {
            MedicationsDatabase
                .getInstance()
                .medications()
                .getLastUserMedicationUserGoalsLive(
                    MedicationUserGoals.GoalType.WEEKLY.ordinal,
                    Utils.convertDateToServerString(Date())
                )
        } else {
            MutableLiveData(null)
        }

    val mealGoalsSummary = CombinedLiveData<List<MealGoalUiData>>(
        allMealGoals,
        lastMealGoal,
        AllMealGoals.mealGoalsLiveData
    ) {
        // The indices follow the order of the sources passed above.
        val mealGoals = it[0] as? List<MealGoal>
        val lastMealGoal = it[1] as? MealGoal
        val allMealGoals = it[2] as? List<AllMealGoals>

        val finalGoalsFromDb = mealGoals?.toMutableList() ?: mutableListOf()

        // An empty catalog only starts a fetch. This pass still filters against whatever
        // AllMealGoals holds now.
        if (allMealGoals?.isEmpty() == true) {
            Logger.d(TAG, "AllMealGoals was empty")
            MealFeatures.getAllMealGoals()
        }

        // Stored goals are kept if their key is in the catalog or they were achieved. Catalog
        // entries with no stored goal for their key are then added. If mealGoals is null, nothing
        // is added.
        finalGoalsFromDb.filter { goal ->
            AllMealGoals.any { it.mealKey == goal.mealKey } || goal.achieved
        }.toMutableList().also {
            it.addAll(AllMealGoals.filter { allMealGoal ->
                mealGoals?.none { it.mealKey == allMealGoal.mealKey } ?: false
            })
        }.groupBy { it.mealKey }.map { entry ->
            val goals = entry.value
            // Example: three goals share a key, two have a destination date and one is achieved.
            // That gives tries 2 and completed 1, so besGoal stays null and the type is completed.
            val numberOfTries = goals.count { !it.destinationGoalDate.isNullOrEmpty() }
            val numberOfCompleted = goals.count { it.achieved }
            var besGoal: Pair<Int, Int>? = null
            var lastTimeTried: String? = null
            if (numberOfTries > 0 && numberOfCompleted == 0) {
                // Best and last-tried are filled only when the key was tried but never achieved.
                // That makes the type tried. With currentGoal 3 and finalGoal 5, the text gets 3
                // in place of [completed], and 5 is passed to replacePlaceHolder.
                besGoal = goals.maxByOrNull { it.currentGoal }?.let { Pair(it.currentGoal, it.finalGoal) }
                // Dates are compared as strings, and a null date counts as an empty string.
                lastTimeTried = goals.maxByOrNull { it.destinationGoalDate ?: "" }?.destinationGoalDate
            }
            // Being current changes only the message, never the type.
            val current = lastMealGoal != null && lastMealGoal.mealKey == goals.first().mealKey && !lastMealGoal.achieved
            val type = when {
                besGoal != null -> Type.tried
                // With no tries the row is neverTried, even if a goal was achieved.
                numberOfTries == 0 -> Type.neverTried
                else -> Type.completed
            }
           val msg = if (current) {
                Dictionary.get("Meal_goals_current", "current")
            } else {
                when (type) {
                    Type.neverTried -> Dictionary.get("Meal_goals_not_tried", "not tried")
                    Type.tried -> Dictionary.get("Meal_goals_best", "best [completed] out of [y]").replace(
                        "[completed]",
                        besGoal!!.first.toString()
                    ).replacePlaceHolder(
                        besGoal.second.toString()
                    )

                    Type.completed ->
                        Dictionary.get((if (numberOfCompleted == 1) "Meal_goals_achieved" else "Meal_goals_achieved_times"), "[x] times")
                            .replacePlaceHolder(numberOfCompleted.toString())
                }
            }
            MealGoalUiData(
                goals.first(),
                msg,
                type,
                numberOfCompleted,
                lastTimeTried
            )
        }.run {
            val temp = mutableListOf<MealGoalUiData>()
            // Sections come out in Type declaration order. neverTried rows sort by their
            // translated name, tried rows by last-tried string with nulls first, and completed
            // rows by ascending count.
            this.groupBy { it.type }.toSortedMap(compareBy { it.ordinal }).forEach {

                when (it.key) {
                    Type.neverTried ->
                        temp.addAll(it.value.sortedBy { Dictionary.get(it.mealGoal.mealKey) })
                    Type.tried ->
                        temp.addAll(it.value.sortedBy { it.lastTimeTried })
                    Type.completed ->
                        temp.addAll(it.value.sortedBy { it.numberOfTimesAchieved })
                }
            }
            temp
        }
    }

    /**
     * The combiner returns the raw value list, so observers read the goals by position.
     */
    val mealsWeightMedicationGoals = CombinedLiveData(
        lastMealGoal,
        currentWeightGoal,
        lastMedicationUserGoalsWeekly,
    ) { it }

    val showSuggestionMealGoal =
        CombinedLiveData<Boolean>(_date, lastMealGoal) {
            var show = false
            val lastMealGoal = it[1] as? MealGoal
            lastMealGoal?.let { goal ->
                val snoozeDate = goal.snoozeDate
                // The suggestion shows only when a non-empty snooze date exists, the
                // MEAL_GOAL_DISABLED sub-feature is off, and now is past that date.
                if (snoozeDate != null && !MealFeatures.getSubFeature("MEAL_GOAL_DISABLED") && snoozeDate.isNotEmpty()) {
                    val snooze = Utils.convertServerStringToDate(goal.snoozeDate)
                    show = Date().after(snooze)
                }
            }
            show
        }

    fun setNewMealGoal() {
        // Refreshes the catalog before asking for the new goal.
        MealFeatures.getAllMealGoals()
        val request = MealGoalRequest.Set("0")
        request.enqueue(SaveCallback(RenewTokenCallback(object : GeneralCallback<JSONObject>() {
            override fun onResponse(data: JSONObject?) {
                data?.let { json ->
                    json.opt("user_meal_goal")?.let {
                        val mealGoal = Gson().fromJson(it.toString(), MealGoal::class.java)
                        // The insert runs on IO, so postValue is needed instead of setValue.
                        viewModelScope.launch(Dispatchers.IO) {
                            MealsDatabase.getInstance().mealsGoalsDao.insertMealGoal(mealGoal)
                            hasNewGoal.postValue(true)
                        }
                    }
                }
            }

            // A response without user_meal_goal posts nothing at all.
            override fun failure(failureMessage: String?) {
                hasNewGoal.postValue(false)
            }
        }, request), request))
    }

    fun updateDate() {

        val date = Utils.dateFormatterServer.format(Date())

        // Setting the value only on a change avoids re-running the suggestion combiner. It uses
        // setValue, so it must be called on the main thread.
        if (date != _date.value) {
            _date.value = date
        }
    }

    fun getPDF(
        date: Date,
        onFinished: (file: String?) -> Unit
    ) {
        // The request calls onFinished itself once handle has produced the file.
        val request = DownloadHealthReport(date) { file ->
            onFinished(file)
        }
        request.enqueue(RenewTokenCallback(object : GeneralCallback<ResponseBody>() {
            override fun onResponse(data: ResponseBody?) {
                // A missing body goes to failure, so the caller gets null.
                if (data != null) {
                    request.handle(data)
                } else {
                    failure(null)
                }
            }

            override fun failure(failureMessage: String?) {
                Logger.e(TAG, "failure: ${failureMessage ?: "null"}")
                onFinished(null)
            }

            // A null response also ends in failure and onFinished(null).
            override fun onNullResponse() {
                super.onNullResponse()
                failure(null)
            }
        }, request))
    }
}
