/*
 * Checks that a day page of the nutrition domain shows the meal and goal fetched at login. The
 * test puts one meal of type 0 and a meal goal into the user's held data, runs the two fetches the
 * app makes on login and waits until both report SUCCESS. This fills the local store before any
 * page reads it. It then adds NutritionDayFragment to a bare activity with today's DATE argument,
 * and reads the food list, the nutrition wheel and the stored goal.
 */
package com.evvolor.app.presentation.nutrition

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import backend.mealsData
import com.evvolor.app.R
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDayFragment
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NutritionPagesTest {

    @Test
    fun theDayShowsItsMealsWithTheirNutritionFactsAndTheMealGoal() {
        useBackend()
        logIn()
        // The server string for today is used for both date and reported_for, so the meal falls on
        // the day the fragment is given.
        val today = Utils.convertDateToServerString(Date())
        val oats = JSONObject().put("food_id", "1").put("food_name", "Oats").put("portion_size", 2)
            .put("serving", JSONObject().put("serving_id", 0).put("calories", 150).put("carbohydrate", 25).put("protein", 25).put("fat", 0))
        val held = mealsData("ann@example.com")
        held.getJSONArray("meals").put(JSONObject().put("server_id", 7).put("date", today).put("reported_for", "$today 08:00:00").put("type", 0)
            .put("food_items", JSONArray().put(oats)))
        held.put("goal", JSONObject().put("_id", 1).put("meal_goal_id", 3).put("meal_key", "Vegetables").put("current_goal", 2).put("final_goal", 5))

        // what the app fetches on login: the meal history and the meal goal
        val history = MealFeatures().getMealHistory().apply { observeForever {} }
        val goal = MealFeatures.getMealGoalHistory().apply { observeForever {} }
        await("meals and goal") { history.value?.status == Status.SUCCESS && goal.value?.status == Status.SUCCESS }

        // a day page of the nutrition domain, with the DATE argument the days pager gives it
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val day = NutritionDayFragment().apply { arguments = bundleOf("DATE" to Date().time) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, day).commitNow()
        // The list fills after the fragment is added, so its item count is polled rather than read
        // once.
        await("the day's meal") { day.requireView().findViewById<RecyclerView>(R.id.rvContent).adapter!!.itemCount == 1 }
        val wheel = day.requireView().findViewById<View>(R.id.nutritionWheel)
        assertEquals("150", wheel.findViewById<TextView>(R.id.caloriesText).text.toString())
        // With 25 g of carbohydrate, 25 g of protein and no fat, either of the first two nutrients
        // makes up half of the total, which gives the 50% expected on the first one.
        assertEquals("50%", wheel.findViewById<View>(R.id.nutrient1).findViewById<TextView>(R.id.percentageText).text.toString())

        // The id read back is meal_goal_id 3, not the held _id 1, so the stored goal keeps the
        // goal id rather than the record id.
        assertEquals(3, background { MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoalSync() }!!.mealGoalId)
    }
}
