package com.evvolor.app.presentation.nutrition

import backend.Backend
import backend.mealsData
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.await
import com.evvolor.background
import com.evvolor.logIn
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MealGoalTest {

    @Test
    fun theNextMealGoalIsSetAndStoredForTheHomePage() {
        useBackend()
        logIn()
        val goals = MealGoalViewModel()
        goals.hasNewGoal.observeForever {}

        // the home page asks for the next goal once the last one is achieved
        goals.setNewMealGoal()
        await("the new goal") { goals.hasNewGoal.value != null }
        assertEquals(true, goals.hasNewGoal.value)
        assertEquals("0", Backend.received("/user/meals/set-user-goal").single().getString("meal_goal_id"))
        val held = mealsData("ann@example.com").getJSONObject("goal")
        assertEquals(held.getInt("_id"), background { MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoalSync() }!!.id)
    }
}
