/*
 * Checks that a week's active minutes reaching the weekly goal make the home page open the
 * goal-reached dialog in its weekly form. Before each test the backend is faked and the
 * daily-activity tables are cleared, so days stored by an earlier test do not count. The test
 * builds a two-week plan with a 150-minute goal from this week's first day, gives every day from
 * then to today 150 active minutes, marks today's daily popup as shown, and checks the popup
 * status, the title, and that the close button is laid out and dismisses the dialog.
 */
package com.evvolor.app.popupMessages

import android.view.View
import android.widget.TextView
import backend.activityDays
import backend.activityPlan
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.app.domains.activity.ActivityGoalPopupDisplay
import com.evvolor.app.hp.GoalReachedDialogFragment
import com.evvolor.app.util.DateUtils
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.TimeUnit

/** The goal-reached dialog that the home page opens for the activity goals. */
@RunWith(RobolectricTestRunner::class)
class GoalReachedDialogTest {
    @Before
    fun backend() {
        useBackend()
        background { DailyActivityDatabase.getInstance().clearAllTables() }
    }

    @Test
    fun theWeeksActiveMinutesReachingTheGoalOpenTheWeeklyGoalDialog() {
        UserEvvolor.getInstance().iso_start_date = 1 // the user's weeks start on Monday (iso_fdow 1)
        // start is the first day of the current week, in milliseconds, as UserEvvolor computes it
        // from the start-day setting above.
        val start = UserEvvolor.getStartWeekDate(System.currentTimeMillis()).time
        // Each plan entry spans seven days, from its start to six days later, with a goal of 150.
        fun week(from: Long) = JSONObject().put("start", Utils.dateFormatterServer.format(Date(from))).put("week", 1).put("program", 1)
            .put("end", Utils.dateFormatterServer.format(Date(from + TimeUnit.DAYS.toMillis(6)))).put("goal", 150)
        // The plan holds this week and the next, the second starting seven days after the first.
        activityPlan = JSONArray().put(week(start)).put(week(start + TimeUnit.DAYS.toMillis(7)))
        // One entry per day, from the week's first day up to today's index, keyed by its
        // server-formatted date; each day alone already holds 150 active minutes, the full weekly
        // goal.
        activityDays["ann@example.com"] = (0..DateUtils.getTodayIndex()).associate { day ->
            val date = Utils.dateFormatterServer.format(Date(start + TimeUnit.DAYS.toMillis(day.toLong())))
            date to JSONObject().put("date", date).put("activity", JSONObject().put("goal", 30).put("active_time", 150f)
                .put("durationDirty", false).put("manualDurationDirty", false))
        }.toMutableMap()
        logIn()
        // today's daily popup was already shown
        Core.instance.sharedPreferences.edit().putBoolean("daily_goal_achieved_${Utils.dateFormatterServer.format(Date())}", true).commit()
        val home = home()
        await("the goal dialog") { home.supportFragmentManager.findFragmentByTag("GoalReachedDialogFragment") != null }
        // The status must be the weekly one, not the daily one, for the weekly header to be the
        // expected title.
        assertEquals(ActivityGoalPopupDisplay.week, home.hpPopupMessageModel.getPopupStatus().value)
        val dialog = home.supportFragmentManager.findFragmentByTag("GoalReachedDialogFragment") as GoalReachedDialogFragment
        assertEquals(Dictionary.get("Weekly_goal_met_header", "Weekly_goal_met_header"), dialog.requireView().findViewById<TextView>(R.id.title).text.toString())
        // the dialog's close button is shown, with a size, and closes it
        val close = dialog.requireView().findViewById<View>(R.id.close)
        // A width and height above zero show the button was measured and laid out, not only marked
        // visible.
        assertTrue(close.isShown && close.width > 0 && close.height > 0)
        close.performClick()
        idle()
        assertFalse(dialog.isAdded)
    }
}
