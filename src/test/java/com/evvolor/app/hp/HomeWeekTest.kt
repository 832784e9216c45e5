/*
 * Checks the home page's week and daily task list against data placed on the test backend before
 * the page is built. The first test fetches the backend's meal goal into MealsDatabase. It then
 * expects a single Nutrition task and a goals ring at 50%, and a tap on that task must open
 * NutritionDomainFragment. The second test logs in with a BGM open feature whose reporting days
 * leave out today, then compares the week's BGM tasks day by day.
 */
package com.evvolor.app.hp

import android.os.Looper
import backend.mealsData
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.hp.adapter.HpDaysAdapter
import com.evvolor.app.hp.adapter.HpTasksAdapter
import com.evvolor.app.hp.model.HpTask
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.app.util.DateUtils
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.logIn
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeWeekTest {

    @Test
    fun theWeekShowsTheMealTaskAndGoalRingAndATappedTaskOpensItsDomain() {
        useBackend()
        logIn()
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
        // the backend's meal goal, fetched and stored as the login's "meals_goal" sync does
        mealsData("ann@example.com").put("goal", JSONObject().put("_id", 1).put("meal_goal_id", 1).put("current_goal", 2).put("final_goal", 4))
        MealFeatures.getMealGoalHistory()
        // The database read runs inside background, and the wait repeats until a goal row exists.
        await("the stored goal") { background { MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoalSync() } != null }

        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val tasks = home.findViewById<RecyclerView>(R.id.dailyTasksRv)
        await("the day's tasks") { (tasks.adapter as HpTasksAdapter).currentList.isNotEmpty() }
        // The meal goal must yield exactly one task, of type Nutrition.
        assertEquals(listOf(HpTask.Type.Nutrition), (tasks.adapter as HpTasksAdapter).currentList.map { it.type })
        // current_goal 2 out of final_goal 4 gives the 50% the ring must show.
        await("the goals ring") { home.findViewById<TextView>(R.id.totalProgressText).text.toString() == "50%" }

        // Repeated idling, measuring and laying out into a 1000 by 2000 box binds rows, so that
        // getChildAt(0) is the first task's view.
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); tasks.measure(0, 0); tasks.layout(0, 0, 1000, 2000) }
        tasks.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragments_domains_frame) is NutritionDomainFragment)
    }

    @Test
    fun theBgmTaskShowsOnTheWeeksReportingDays() {
        useBackend()
        UserEvvolor.getInstance().iso_start_date = 1 // the user's weeks start on Monday (iso_fdow 1), as login sets it
        // Today's index is used both to leave today out of reporting_days and to build the
        // expected list.
        val today = DateUtils.getTodayIndex()
        // readings asked for on every day of the week but today
        val bgm = JSONObject().put("key", "BGM").put("data", JSONObject().put("manual", true)
            .put("ranges", JSONObject().put("mgdl", JSONArray().put(JSONObject().put("id", 1).put("lower_bound", 70).put("upper_bound", 180))))
            .put("goal_config", JSONObject().put("weeks_to_report", -1).put("min_readings", 2).put("reporting_days", JSONArray((0..6).filter { it != today }))))
        // The BGM feature reaches the app inside the login profile's open_features.
        logIn(profile = JSONObject().put("open_features", JSONObject().put("version", 2).put("content_type", 1)
            .put("languages", JSONObject().put("English", 2)).put("features", JSONArray().put(bgm))))
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()

        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val week = home.findViewById<RecyclerView>(R.id.daysOfWeekRV).adapter as HpDaysAdapter
        await("the week") { week.isNotEmpty() }
        // The expected list is true for every day except today. For example, today at index 2
        // gives true, true, false, true, true, true, true.
        assertEquals((0..6).map { it != today }, (0..6).map { day -> week.getTasks(day).any { it.type == HpTask.Type.BGM } })
    }
}
