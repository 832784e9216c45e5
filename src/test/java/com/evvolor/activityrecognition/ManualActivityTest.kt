/*
 * Covers two ways a manual activity reaches local storage and the backend. In the first, a yoga
 * entry is added straight to today's stored day and sent with SpecificDateActivityRequest. In the
 * second, an entry for yesterday is reported through AddManualActivityViewModel while no local
 * record of that day exists. Both tests read the day back from DailyActivityDatabase and check
 * what reached the backend, either the /user/activity2 bodies or the activityDays map. Database
 * work runs inside background.
 */
package com.evvolor.activityrecognition

import backend.Backend
import backend.activityDays
import backend.activityPlan
import com.evvolor.activityrecognition.dailyActivity.DailyActivityUtils
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.api.SpecificDateActivityRequest
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.utils.ActivityUtils
import com.evvolor.app.domains.activity.manual.AddManualActivityViewModel
import com.evvolor.app.domains.activity.manual.ManualActivityBottomSheet
import com.evvolor.app.domains.activity.model.ManualActivityModel
import com.evvolor.await
import com.evvolor.core.UserEvvolor
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ManualActivityTest {

    @Test
    fun aManualActivityAndTheWeekGoalAreKeptAndTheDayIsSent() {
        useBackend()
        val today = Utils.dateFormatterServer.format(Date())
        UserEvvolor.getInstance().iso_start_date = 1 // the user's weeks start on Monday (iso_fdow 1), as login sets it
        val week = Utils.dateFormatterServer.format(UserEvvolor.getStartWeekDate(System.currentTimeMillis()))
        // The next week starts seven days after this week, at 7 × 86,400,000 ms.
        val next = Utils.dateFormatterServer.format(Date(UserEvvolor.getStartWeekDate(System.currentTimeMillis()).time + 7 * 86_400_000L))
        // the plan as the backend gives it: this week and the next
        activityPlan = JSONArray().put(JSONObject().put("start", week).put("goal", 120).put("week", 1).put("program", 1))
            .put(JSONObject().put("start", next).put("goal", 120).put("week", 2).put("program", 1))
        logIn(profile = JSONObject().put("registration_date", today))
        background {
            val day = DaysActivityManager.getInstance().today!!
            // The duration and the converted value are both 40, which is what the active_time
            // check of 40 below depends on.
            day.activity.manualActivities.add(DayActivityEntity.ActivityEntity.ManualActivity().apply {
                activityTypeId = ManualActivityType.yoga.ordinal
                duration = 40
                convertedManualActivity = 40
                start = "$today 08:00:00"
            })
            day.activity.manualDurationDirty = true
            DaysActivityManager.getInstance().saveDay(day)
            // isEdited = true is read back below as edit: true in the body that is sent. The
            // request is completed through its own default callback.
            SpecificDateActivityRequest(today, isEdited = true).let { it.enqueue(it.defaultCallback) }
        }

        val stored = background { DailyActivityDatabase.getInstance().dailyActivity().getDaysActivityRangeByDateSync(today, today).single() }
        assertEquals(ManualActivityType.yoga, stored.activity.manualActivities.map { ManualActivityType.values()[it.activityTypeId] }.single())
        assertEquals(40f, stored.active_time)
        // Worked number: a week goal of 120 divided by 5 gives a day goal of 24, the same split as
        // in the sync test.
        assertEquals(24, stored.activity.goal)
        assertEquals(120, background { DailyActivityUtils.getWeeklyGoal() })
        // The send is asynchronous, so the test polls for the request before it reads the request
        // body.
        await("the day sent") { Backend.received("/user/activity2").isNotEmpty() }
        assertTrue(Backend.received("/user/activity2").single().getBoolean("edit"))
    }

    @Test
    fun aManualActivityReportedForAPastDayWithNoRecordIsKeptAndSent() {
        useBackend()
        val today = Utils.dateFormatterServer.format(Date())
        // The time is set to 08:00 local time on the previous calendar day, and the date string
        // for yesterday is taken from this same moment.
        val eightOClockYesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1); set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 0) }.time
        val yesterday = Utils.dateFormatterServer.format(eightOClockYesterday)
        // the server holds only today's record, so no record of yesterday is kept after the login
        activityDays["ann@example.com"] = mutableMapOf(today to JSONObject().put("date", today))
        // The registration date is set seven days back (7 × 86,400,000 ms), so yesterday falls
        // after it.
        logIn(profile = JSONObject().put("registration_date", Utils.dateFormatterServer.format(Date(System.currentTimeMillis() - 7 * 86_400_000L))))

        // yoga yesterday at 08:00 for 30 minutes, reported as the details page's report button does
        val model = AddManualActivityViewModel()
        model.selectedActivityType.value = ManualActivityModel(ManualActivityType.yoga, 2, eightOClockYesterday, eightOClockYesterday, 30)
        model.reportActivity()
        // Waiting for the Success stage makes sure the report has completed before the checks that
        // follow.
        await("the success page") { model.stages.value == ManualActivityBottomSheet.Stage.Success }

        // Polls the server's copy of yesterday until its JSON text contains the 08:00 start time.
        await("the day sent") { activityDays["ann@example.com"]?.get(yesterday)?.toString()?.contains("$yesterday 08:00") == true }
        val kept = background { DailyActivityDatabase.getInstance().dailyActivity().getDaysActivityRangeByDateSync(yesterday, yesterday) }
        // The stored start keeps its seconds. The check expects exactly one day record holding
        // exactly one manual entry.
        assertEquals(listOf("$yesterday 08:00:00"), kept.single().activity.manualActivities.map { it.start })
    }
}
