package com.evvolor.app.hp

import android.os.Looper
import backend.mealsData
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.MealFeatures
import com.evvolor.app.hp.adapter.HpTasksAdapter
import com.evvolor.app.hp.model.HpTask
import com.evvolor.app.presentation.nutrition.view.domain.NutritionDomainFragment
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.useBackend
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
        await("the stored goal") { background { MealsDatabase.getInstance().mealsGoalsDao.getLatestMealGoalSync() } != null }

        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val tasks = home.findViewById<RecyclerView>(R.id.dailyTasksRv)
        await("the day's tasks") { (tasks.adapter as HpTasksAdapter).currentList.isNotEmpty() }
        assertEquals(listOf(HpTask.Type.Nutrition), (tasks.adapter as HpTasksAdapter).currentList.map { it.type })
        await("the goals ring") { home.findViewById<TextView>(R.id.totalProgressText).text.toString() == "50%" }

        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); tasks.measure(0, 0); tasks.layout(0, 0, 1000, 2000) }
        tasks.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragments_domains_frame) is NutritionDomainFragment)
    }
}
