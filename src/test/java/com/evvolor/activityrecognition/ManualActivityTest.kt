package com.evvolor.activityrecognition

import backend.Backend
import backend.activityPlan
import com.evvolor.activityrecognition.dailyActivity.DailyActivityUtils
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.api.SpecificDateActivityRequest
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan
import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.utils.ActivityUtils
import com.evvolor.activityrecognition.utils.UserActivityManager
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
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ManualActivityTest {

    @Test
    fun aManualActivityAndTheWeekGoalAreKeptAndTheDayIsSent() {
        useBackend()
        val today = Utils.dateFormatterServer.format(Date())
        val week = Utils.dateFormatterServer.format(UserEvvolor.getStartWeekDate(System.currentTimeMillis()))
        activityPlan = JSONArray().put(JSONObject().put("start", week).put("goal", 120).put("week", 1).put("program", 1))
        logIn(profile = JSONObject().put("registration_date", today))
        background {
            ActivityUtils.setWeeksPlan(listOf(WeekPlan(start = week, goal = 120)))
            UserActivityManager.createWeekItems()
            val day = DaysActivityManager.getInstance().today!!
            day.activity.manualActivities.add(DayActivityEntity.ActivityEntity.ManualActivity().apply {
                activityTypeId = ManualActivityType.yoga.ordinal
                duration = 40
                convertedManualActivity = 40
                start = "$today 08:00:00"
            })
            day.activity.manualDurationDirty = true
            DaysActivityManager.getInstance().saveDay(day)
            SpecificDateActivityRequest(today, isEdited = true).let { it.enqueue(it.defaultCallback) }
        }

        val stored = background { DailyActivityDatabase.getInstance().dailyActivity().getDaysActivityRangeByDateSync(today, today).single() }
        assertEquals(ManualActivityType.yoga, stored.activity.manualActivities.map { ManualActivityType.values()[it.activityTypeId] }.single())
        assertEquals(40f, stored.active_time)
        assertEquals(24, stored.activity.goal)
        assertEquals(120, background { DailyActivityUtils.getWeeklyGoal() })
        await("the day sent") { Backend.received("/user/activity2").isNotEmpty() }
        assertTrue(Backend.received("/user/activity2").single().getBoolean("edit"))
    }
}
