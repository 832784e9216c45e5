/*
 * Keeps one process-wide list of meal goals. Every successful addAll saves the list to shared
 * preferences as JSON and publishes it through LiveData. On first use, init reloads the list that
 * was saved.
 */
package com.evvolor.app.presentation.nutrition.model.goal

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.mealslibrary.models.MealGoal

object AllMealGoals : ArrayList<MealGoal>() {

    private const val KEY_ALL_MEAL_GOALS = "KEY_ALL_MEAL_GOALS"

    /**
     * This is declared before init so that it already exists when init's addAll sets it.
     */
    val mealGoalsLiveData = MutableLiveData<AllMealGoals?>()

    init {
        fromJSON()?.let { addAll(it.toList()) }
    }

    override fun addAll(elements: Collection<MealGoal>): Boolean {
        // Clearing first makes each call replace the list. An empty input leaves the list empty
        // but returns false, which skips the save and the LiveData update.
        clear()
        val addAll = super.addAll(elements)
        if (addAll) {
            Core.instance.sharedPreferences
                .edit()
                .putString(KEY_ALL_MEAL_GOALS, toGson())
                .commit()
            mealGoalsLiveData.value = this
        }
        return addAll
    }

    private fun toGson(): String = Gson().toJson(this)

    private fun fromJSON(): Array<MealGoal>? = Gson().fromJson(
        Core.instance.sharedPreferences
            .getString(KEY_ALL_MEAL_GOALS, null)
        , Array<MealGoal>::class.java
    )
}
