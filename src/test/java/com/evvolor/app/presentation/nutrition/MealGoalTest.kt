/*
 * Covers meal goals. The first test has MealGoalViewModel ask the backend for the next goal once
 * the stored one is achieved, and checks that the new goal is saved to MealsDatabase. The second
 * test goes through the home page's goal suggestion sheet step by step. It then logs three foods
 * through the meals page search and expects the fruit goal's progress on the home tab. The third
 * test checks that a goal sheet keeps its screen across activity recreation. tearDown calls
 * closeHomes after each test.
 */
package com.evvolor.app.presentation.nutrition

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.mealsData
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.OBRestrictionsListFragment
import com.evvolor.app.popupMessages.closeHomes
import com.evvolor.app.popupMessages.home
import com.evvolor.app.presentation.nutrition.view.goal.MealGoalAchievedBottomSheet
import com.evvolor.app.presentation.nutrition.view.meal.ReportMealActivity
import com.evvolor.app.presentation.nutrition.viewmodel.goal.MealGoalViewModel
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.MealGoal
import com.evvolor.rows
import com.evvolor.seen
import com.evvolor.tap
import com.evvolor.tapMoreRow
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        // An observer keeps hasNewGoal active while the test reads its value.
        goals.hasNewGoal.observeForever {}

        // the home page asks for the next goal once the last one is achieved
        goals.setNewMealGoal()
        await("the new goal") { goals.hasNewGoal.value != null }
        assertEquals(true, goals.hasNewGoal.value)
        // The set-goal request must have been sent exactly once, with this meal_goal_id.
        assertEquals("0", Backend.received("/user/meals/set-user-goal").single().getString("meal_goal_id"))
        // the goal the backend set
        val next = background { MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoalSync() }!!
        // The database's latest goal must match the id the backend now holds for the user.
        assertEquals(mealsData("ann@example.com").getJSONObject("goal").getInt("meal_goal_id"), next.mealGoalId)
    }

    @Test
    fun aGoalSetFromTheHomePagesSuggestionCountsTheMealsOfItsFoodReportedThroughSearch() {
        useBackend()
        // a user without a meal goal, whose snooze date has passed: the home page suggests one
        mealsData("ann@example.com").put("snooze", "2024-01-01 00:00:00")
        // on a phone that holds no goal of an earlier test (the database outlives it)
        background { MealsDatabase.getInstance().clearAllTables() }
        logIn()
        val fruit = JSONArray().put("fruit")
        useNutritionService(nxFood("Apple", 52, 14, 0, 0).put("food_sub_categories", fruit),
            nxFood("Banana", 89, 23, 1, 0).put("food_sub_categories", fruit), nxFood("Rice", 130, 28, 3, 0).put("food_sub_categories", JSONArray().put("grains")))
        // Waiting until the backend's snooze value is stored keeps home from opening before the
        // data the suggestion depends on exists.
        await("the snooze date") { background { MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoalSync() }?.snoozeDate == "2024-01-01 00:00:00" }
        val home = home()
        await("the goal suggestion") { home.supportFragmentManager.findFragmentByTag("OBGoalSuggestionBottomSheet") != null }
        val sheet = home.supportFragmentManager.findFragmentByTag("OBGoalSuggestionBottomSheet")!!
        // Each step of the sheet replaces the child fragment in fragment_container, so the current
        // view is looked up on every call.
        fun step() = sheet.childFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        fun choices() = step().findViewById<RecyclerView>(R.id.rvObChooser).rows

        // set a goal; no diet restriction, which rules no goal out; a challenge and a place; the fruit goal
        step().findViewById<View>(R.id.confirmBtn).tap()
        // the restrictions read as the icons the list draws them with
        assertEquals(listOf("None", "Vegan", "Vegetarian", "Celiac", "Gluten free", "Dairy free"),
            (sheet.childFragmentManager.findFragmentById(R.id.fragment_container) as OBRestrictionsListFragment).adapter.items.map { it.text })
        // Confirming with no restriction picked moves on to the next steps.
        step().findViewById<View>(R.id.confirmBtn).tap()
        choices().first().tap()
        // The first option is taken on each of the two following steps, the challenge and then the
        // place.
        choices().first().tap()
        // The goal list loads asynchronously; six offered goals mean it has filled.
        await("the goals offered") { frames(200); step().findViewById<RecyclerView>(R.id.rvObChooser).adapter?.itemCount == 6 }
        choices().first { it.findViewById<TextView>(R.id.rowText).text.toString() == Dictionary.get("Meals_fruit") }.tap()
        // The confirm button's text changes once the goal is chosen, and that change is waited for
        // before tapping it.
        await("the goal set") { frames(200); step().findViewById<TextView>(R.id.confirmBtn).text.toString() == Dictionary.get("Meals_goal_set_button") }
        step().findViewById<View>(R.id.confirmBtn).tap()

        // two meals with a fruit and one without, each found on the meals page's search and logged
        home.tapMoreRow("Navigation_meals")
        // Apple and banana carry the fruit sub-category and rice does not, so three logged meals
        // should count two fruit meals.
        for (food in listOf("apple", "banana", "rice")) {
            home.findViewById<View>(R.id.searchManuallyButton).tap()
            val page = Robolectric.buildActivity(ReportMealActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            frames()
            page.findViewById<EditText>(R.id.etSearch).apply { setText(food); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
            val results = page.findViewById<RecyclerView>(R.id.searchResultsRV)
            await("$food found") { frames(200); results.rows.size == 1 }
            results.rows.single().findViewById<View>(R.id.addButton).tap()
            // The save button shows only once the food has been added.
            await("$food added") { frames(200); page.findViewById<View>(R.id.saveButton).seen }
            page.findViewById<View>(R.id.saveButton).tap()
            await("the meal's breakdown") { frames(200); page.findViewById<View>(R.id.logButton)?.seen == true }
            page.findViewById<View>(R.id.logButton).tap()
            // The page finishing marks the meal as logged, and the next loop starts again from the
            // home page.
            await("$food logged") { frames(200); page.isFinishing }
        }
        home.findViewById<View>(R.id.home_tab).tap()
        val goals = home.findViewById<RecyclerView>(R.id.weeklyGoalsRV)
        // Two fruit meals out of three logged must show as Fruit: 2 times.
        await("the goal's progress") { frames(200); goals.rows.any { it.findViewById<TextView>(R.id.title).text.toString() == "Fruit: 2 times" } }
    }

    @Test
    fun aGoalSheetShowsTheSameGoalAfterARotation() {
        // A bare AppCompatActivity hosts the sheet, so only the sheet itself is under test.
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        MealGoalAchievedBottomSheet(MealGoal(1, mealKey = "Meals_fruit", currentGoal = 2, finalGoal = 4), MealGoalAchievedBottomSheet.Stage.FailedFirstScreen)
            .show(page.get().supportFragmentManager, "MealGoalAchievedBottomSheet")
        frames()
        page.recreate()
        // After recreate, the sheet is found by its tag because its fragment manager restored it.
        val sheet = page.get().supportFragmentManager.findFragmentByTag("MealGoalAchievedBottomSheet")!!
        // The restored sheet must show the failed-goal title, the screen for the stage it was
        // given.
        await("the goal's screen") { sheet.childFragmentManager.findFragmentById(R.id.fragment_container)?.view
            ?.findViewById<TextView>(R.id.titleLbl)?.text?.toString() == Dictionary.get("Meals_goal_failed_title") }
    }
}
