/*
 * Checks four popups the home page opens at start, each driven by data seeded in the fake backend
 * before login or by stored preferences. They are: a weight goal past its destination date, which
 * shows the failed sheet and sends an unachieved status; Meal Mate, which shows a banner whose
 * explanation and button open Meal Mate; the activity goal suggestion, due once the first visit's
 * stored date is over a week old; and today's blood glucose reading meeting its goal, which opens
 * the BGM dialog and records the day. Pages are closed after each test.
 */
package com.evvolor.app.popupMessages

import android.view.View
import backend.Backend
import backend.bgmMeasurements
import backend.weightGoals
import com.evvolor.app.domains.weight.goal.WeightGoalBottomSheet
import com.evvolor.app.domains.weight.goal.GoalFailedFragment
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.bgm.BGMDailyGoalDialogFragment
import com.evvolor.await
import com.evvolor.background
import com.evvolor.bgm.db.BgmDatabase
import com.evvolor.app.onboarding.inapp.OBGoalSuggestionBottomSheet
import com.evvolor.app.presentation.nutrition.view.craving.MealMateBottomSheet
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.Core
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.TimeUnit

/** The popups the home page opens on start, from what the backend holds at login and the app's preferences. */
@RunWith(RobolectricTestRunner::class)
class HomePopupsTest {
    @Before
    fun backend() { useBackend() }

    @After
    fun close() = closeHomes()

    @Test
    fun aWeightGoalPastItsDateOpensTheFailedSheetWhichClosesTheGoal() {
        // The destination date lies in the past and no snooze date is set, so the goal is treated
        // as missed rather than snoozed.
        weightGoals["1"] = JSONObject().put("weight_goal", 75.0).put("user_current_weight", 85.0).put("weekly_weight_goal", 0.5)
            .put("maintenance", false).put("enabled", true).put("destination_goal_date", "2024-01-01 00:00:00")
            .put("created_at", "2023-10-01 00:00:00").put("updated_at", "2023-10-01 00:00:00")
        logIn()
        val home = home()
        // The failed sheet uses the same tag as the reminder; the fragment inside its container is
        // what tells them apart below.
        await("the failed sheet") { home.supportFragmentManager.findFragmentByTag("Weight Goal Success") != null }
        val sheet = home.supportFragmentManager.findFragmentByTag("Weight Goal Success") as WeightGoalBottomSheet
        // idle runs inside the wait so the sheet's status update can be sent between checks.
        await("the goal's status") { idle(); Backend.received("/user/weight/set-user-goal-status").isNotEmpty() }
        // last() reads the newest status update, and achieved false records the goal as failed.
        assertFalse(Backend.received("/user/weight/set-user-goal-status").last().getBoolean("achieved"))
        assertTrue(sheet.childFragmentManager.findFragmentById(R.id.fragment_container) is GoalFailedFragment)
    }

    @Test
    fun mealMateOpenedForTheUserAtLoginBuildsItsExplanationOnTheBanner() {
        // MEAL_MATE is the only feature opened in the profile.
        val features = JSONObject().put("version", 2).put("content_type", 1).put("languages", JSONObject().put("English", 2))
            .put("features", JSONArray().put(JSONObject().put("key", "MEAL_MATE")))
        logIn(profile = JSONObject().put("open_features", features))
        val home = home()
        // The status is awaited until set at all, so the comparison below does not read a value
        // not yet posted.
        await("the popup") { home.hpPopupMessageModel.getPopupStatus().value != null }
        assertEquals(PopupStatus.mealMatePopup, home.hpPopupMessageModel.getPopupStatus().value)
        val banner = home.findViewById<View>(R.id.mealMateBanner)
        assertTrue(banner.isShown)
        // the explanation is built on the banner's next layout pass (on a device, the feed's content arriving)
        banner.requestLayout()
        idle()
        // The explanation lives in the balloon's content view, so finding getStartedBtn there
        // shows it was built.
        assertNotNull(home.balloon.contentView.findViewById<View>(R.id.getStartedBtn))

        // the banner's button, laid out with its word, opens Meal Mate
        val button = banner.findViewById<DictionaryButton>(R.id.cardWithRoundedCornersButton)
        // A size above zero shows the button was laid out, not only marked visible.
        assertTrue(button.isShown && button.width > 0 && button.height > 0)
        assertEquals("Try Meal Mate", button.text.toString())
        button.performClick()
        idle()
        // The sheet is added to the child fragment manager of the fragment in fragment_home, not
        // to the activity's.
        val hp = home.supportFragmentManager.findFragmentById(R.id.fragment_home)!!
        assertTrue(hp.childFragmentManager.findFragmentByTag("Meal Mate") is MealMateBottomSheet)
    }

    @Test
    fun aWeekAfterTheFirstVisitWithoutAnActivityGoalTheGoalSuggestionOpens() {
        logIn()
        val first = home()
        // The first visit stores activity_goal_date, and no suggestion opens on that visit.
        await("the first visit's date") { Core.instance.sharedPreferences.getString("activity_goal_date", null) != null }
        assertNull(first.supportFragmentManager.findFragmentByTag("OBGoalSuggestionBottomSheet"))
        first.finish()
        val stored = Core.instance.sharedPreferences.getString("activity_goal_date", null)!!
        // eight days later
        Core.instance.sharedPreferences.edit().putString("activity_goal_date", Utils.dateFormat(Date(Utils.parseDate(stored).time - TimeUnit.DAYS.toMillis(8)))).commit()
        val second = home()
        await("the goal suggestion") { second.supportFragmentManager.findFragmentByTag("OBGoalSuggestionBottomSheet") != null }
        val sheet = second.supportFragmentManager.findFragmentByTag("OBGoalSuggestionBottomSheet") as OBGoalSuggestionBottomSheet
        assertTrue(sheet.isAdded)
        // After the suggestion opens, the preference again holds the value the first visit stored,
        // not the shifted one.
        assertEquals(stored, Core.instance.sharedPreferences.getString("activity_goal_date", null))
    }

    @Test
    fun todaysBloodGlucoseReadingsReachingTheGoalOpenTheGoalDialogOncePerDay() {
        // The tables are cleared so readings left by an earlier test do not count toward today's
        // goal.
        background { BgmDatabase.getInstance().clearAllTables() }
        val today = Utils.dateFormatterServer.format(Date())
        // One manual reading of 140 at 08:10 today, inside the 70 to 180 range given below.
        bgmMeasurements["1"] = mutableListOf(JSONObject().put("id", 7).put("bgm_measure", 140).put("measure_time", "$today 08:10:00")
            .put("measure_type", 1).put("is_manual", true))
        // goal_config needs one reading and lists all seven day indexes as reporting days, so
        // today's single reading is enough.
        val bgm = JSONObject().put("key", "BGM").put("data", JSONObject().put("manual", true)
            .put("ranges", JSONObject().put("default_index", 0).put("mgdl", JSONArray().put(JSONObject().put("id", 1).put("lower_bound", 70).put("upper_bound", 180))))
            .put("goal_config", JSONObject().put("weeks_to_report", -1).put("reporting_days", JSONArray((0..6).toList())).put("min_readings", 1)))
        logIn(profile = JSONObject().put("open_features", JSONObject().put("version", 2).put("content_type", 1)
            .put("languages", JSONObject().put("English", 2)).put("features", JSONArray().put(bgm)))
            .put("bgm_profile", JSONObject().put("measure_units", 1)))
        // The home page is opened only once the synced reading is in the local database.
        await("the reading") { background { BgmDatabase.getInstance().bgmMeasurements().getBgmMeasurement(1, "$today 08:10:00") } != null }
        val home = home()
        await("the goal dialog") { home.supportFragmentManager.findFragmentByTag("BGMDailyGoalDialogFragment") != null }
        assertTrue(home.supportFragmentManager.findFragmentByTag("BGMDailyGoalDialogFragment") is BGMDailyGoalDialogFragment)
        // The day's showing is stored under bgm_goal_date in Utils.dateFormat, not the server
        // format used for the reading's time.
        assertEquals(Utils.dateFormat(Date()), Core.instance.sharedPreferences.getString("bgm_goal_date", null))
    }
}
