package com.evvolor.app.presentation.nutrition

import backend.Backend
import backend.mealsData
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.await
import com.evvolor.background
import com.evvolor.logIn
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MealGoalTest {

    @Test
    fun theNextMealGoalIsSetAndStoredForTheHomePage() {
        useBackend()
        // the first goal in the backend's list, reached
        mealsData("ann@example.com").put("goal", JSONObject().put("_id", 1).put("meal_goal_id", 1).put("current_goal", 4).put("final_goal", 4).put("achieved", true))
        logIn()
        val goals = MealGoalViewModel()
        goals.hasNewGoal.observeForever {}

        // the home page asks for the next goal once the last one is achieved
        goals.setNewMealGoal()
        await("the new goal") { goals.hasNewGoal.value != null }
        assertEquals(true, goals.hasNewGoal.value)
        assertEquals("0", Backend.received("/user/meals/set-user-goal").single().getString("meal_goal_id"))
        // the next goal of the list, after the one held
        val next = background { MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoalSync() }!!
        assertEquals(2, next.mealGoalId)
        assertEquals(2, next.id)
    }
}
