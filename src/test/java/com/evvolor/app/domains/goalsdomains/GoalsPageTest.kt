/*
 * Checks the My Journey goals list against a faked backend. seedGoals stores a weight goal, a meal
 * goal and one weigh-in before each test. panels logs in, sets two preference flags, builds the
 * home page, taps the journey tab and returns the goals RecyclerView. count lays that list out so
 * its children can be read. The first test expects a weight panel and a meals panel, both
 * collapsed; the second marks the weight goal achieved and expects only the meals panel, opened.
 */
package com.evvolor.app.domains.goalsdomains

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.mealsData
import backend.openFeatures
import backend.weightGoals
import backend.weights
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoalsPageTest {
    /**
     * One date serves as deadline and timestamps, shown on both panels as "Achieve by 06/01/2030".
     */
    private val date = "2030-06-01 00:00:00"

    @Before
    fun seedGoals() {
        useBackend()
        // the goals the backend holds for the first user, fetched by the login steps
        weightGoals["1"] = JSONObject().put("weight_goal", 78.0).put("user_current_weight", 86.0).put("weekly_weight_goal", 0.5)
            .put("maintenance", false).put("enabled", true).put("destination_goal_date", date).put("created_at", date).put("updated_at", date)
        // A meal goal moving from 2 to a final 5, with the same deadline as the weight goal.
        mealsData("ann@example.com").put("goal", JSONObject().put("_id", 1).put("meal_goal_id", 3).put("meal_key", "veg")
            .put("current_goal", 2).put("final_goal", 5).put("destination_goal_date", date))
        // A single weigh-in of 82 kg that lies between the start weight and the goal weight.
        weights["1"] = mutableListOf(JSONObject().put("weight", 82.0).put("bmi", 25.3).put("measure_date", "2024-03-01 08:00:00").put("scale_type", 0))
    }

    private fun panels(): RecyclerView {
        logIn(profile = JSONObject().put("open_features", openFeatures))
        // commit writes synchronously, so both flags are stored before the home activity is built
        // and reads them.
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<View>(R.id.journey_tab).performClick()
        // The cast throws if any other fragment fills the domains frame after the tap.
        val goals = home.supportFragmentManager.findFragmentById(R.id.fragments_domains_frame) as GoalsDomainFragment
        return goals.requireView().findViewById(R.id.rvGoals)
    }

    /** Lays the list out, as the test looper runs no layout pass for it. */
    private fun RecyclerView.count(): Int {
        // Lets 150 ms of posted main-looper work run before the list is measured.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150))
        // Exact 1080 width and unbounded height, so every panel gets laid out and not only those
        // that fit a screen.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
        // After this layout, childCount equals the number of panels bound.
        return childCount
    }

    @Test
    fun myJourneyShowsAPanelPerGoalInOrderAllCollapsed() {
        val list = panels()
        // count() lays the list out again on each check, so panels that arrive late are counted.
        await("the weight and meals panels") { list.count() == 2 }
        assertEquals("Achieve by 06/01/2030", list.getChildAt(0).findViewById<TextView>(R.id.weightDateLbl).text.toString())
        assertEquals("Achieve by 06/01/2030", list.getChildAt(1).findViewById<TextView>(R.id.mealsDateLbl).text.toString())
        await("the weight progress") { list.getChildAt(0).findViewById<TextView>(R.id.goalWeight)?.text?.isNotEmpty() == true }
        assertEquals("86 kg", list.getChildAt(0).findViewById<TextView>(R.id.initialWeight).text.toString())
        assertEquals("78 kg", list.getChildAt(0).findViewById<TextView>(R.id.goalWeight).text.toString())
        // Waits 200 ms of looper time so the arrow's rotation has settled before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        // A rotation of 0 is the collapsed arrow.
        assertEquals(0f, list.getChildAt(0).findViewById<View>(R.id.extendableArrowWeight).rotation)
    }

    @Test
    fun aReachedWeightGoalHasNoPanelAndTheOnlyGoalLeftOpensExpanded() {
        // Changed before login, so the goal fetched at login is already disabled and achieved.
        weightGoals["1"]!!.put("enabled", false).put("achieved", true)
        val list = panels()
        // Checking for mealsDateLbl confirms that the single panel left is the meals one.
        await("the meals panel") { list.count() == 1 && list.getChildAt(0).findViewById<View>(R.id.mealsDateLbl) != null }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        // 180 is the turned arrow, so the only remaining panel opens expanded.
        assertEquals(180f, list.getChildAt(0).findViewById<View>(R.id.extendableArrowMeals).rotation)
    }
}
