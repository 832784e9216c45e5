package com.evvolor.app.presentation.nutrition

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.mealsData
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.popupMessages.closeHomes
import com.evvolor.app.popupMessages.home
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDayViewModel
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.utils.Utils
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.rows
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MealGoalTest {

    @After
    fun tearDown() = closeHomes()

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
        // the goal the backend set
        val next = background { MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoalSync() }!!
        assertEquals(mealsData("ann@example.com").getJSONObject("goal").getInt("meal_goal_id"), next.mealGoalId)
    }

    @Test
    fun twoMealsOfTheGoalsFoodRaiseItsProgressOnTheHomePage() {
        useBackend()
        val dao = MealsDatabase.getInstance().mealsGoalsDao
        logIn()
        // the login's sync stores the snooze date as a goal record of its own, then sends it; that and earlier tests' goals cleared, the goal set is the latest
        await("the login's snooze date") { Backend.received("/user/meals/set-snooze-date").isNotEmpty() }
        background { MealsDatabase.getInstance().clearAllTables() }
        // the backend's first goal: vegetables in four meals
        val setting = MealGoalViewModel().apply { hasNewGoal.observeForever {} }
        setting.setNewMealGoal()
        await("the goal") { setting.hasNewGoal.value == true }
        val goal = background { dao.getLatestMealGoalSync() }!!
        val goals = home().findViewById<RecyclerView>(R.id.weeklyGoalsRV)

        // two meals with a vegetable, reported one after the other as the meals page reports them
        repeat(2) {
            var sent = false
            val carrots = Food("7", "Carrots", foodSubCategories = listOf("vegetables"))
            MealsDayViewModel().reportMeal(Meal(date = Utils.convertDateToServerString(Date()), foodItems = listOf(carrots)), goal) { sent = it }
            await("the meal sent") { sent && background { MealsDatabase.getInstance().mealsDao.getNotSyncMeals() }.isEmpty() }
        }
        await("the goal's progress") { frames(200); goals.rows.any { it.findViewById<TextView>(R.id.title).text.toString() == "Vegetables: 2 times" } }
    }
}
