/*
 * Drives the activity flow end to end against the test backend that useBackend sets up. A two-week
 * plan is served, fetched with PlanRequest and read back from local storage. Today's day is then
 * built, saved and synced with ActivityRequest, and ProgressRequest finally returns the synced
 * day. The steps must run in this order because each one uses what the step before it stored: the
 * day's goal is taken from the stored week, and the progress can only hold what the sync sent. The
 * requests finish asynchronously, so each callback sets a local flag and await polls that flag.
 */
package com.evvolor.activityrecognition

import backend.Backend
import backend.activityPlan
import com.evvolor.activityrecognition.dailyActivity.DailyActivityUtils
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.activityrecognition.dailyActivity.api.ActivityCallbackCallback
import com.evvolor.activityrecognition.dailyActivity.api.ActivityRequest
import com.evvolor.activityrecognition.dailyActivity.api.ActivityResult
import com.evvolor.activityrecognition.dailyActivity.api.PlanCallback
import com.evvolor.activityrecognition.dailyActivity.api.PlanRequest
import com.evvolor.activityrecognition.dailyActivity.api.ProgressRequest
import com.evvolor.activityrecognition.utils.ActivityUtils
import com.evvolor.await
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ActivitySyncTest {

    /**
     * Builds one plan week in the shape the backend serves it. The end date is the start plus six
     * days, so the week covers seven days inclusive. Both dates use the server date format, and
     * week and program are fixed at 1 for every week this helper builds.
     */
    private fun week(start: Long, goal: Int) = JSONObject().put("start", Utils.dateFormatterServer.format(Date(start)))
        .put("end", Utils.dateFormatterServer.format(Date(start + TimeUnit.DAYS.toMillis(6)))).put("goal", goal).put("week", 1).put("program", 1)

    @Test
    fun thePlanIsStoredAndTheDaySyncsWithItsDailyGoal() {
        useBackend()
        UserEvvolor.getInstance().iso_start_date = 1 // the user's weeks start on Monday (iso_fdow 1), as login sets it
        // getStartWeekDate depends on iso_start_date, so that field is set first. The result is
        // the first day of the current week, and the second week built below starts seven days
        // after it.
        val start = UserEvvolor.getStartWeekDate(System.currentTimeMillis()).time
        activityPlan = JSONArray().put(week(start, 150)).put(week(start + TimeUnit.DAYS.toMillis(7), 175))
        logIn(profile = JSONObject().put("registration_date", Utils.dateFormatterServer.format(Date())))

        var planStored = false
        PlanRequest().enqueue(PlanCallback(object : PlanCallback.PlanListener {
            override fun onPlanChange() { planStored = true }
            override fun onError(response: Resource<String>, isRetryRequest: Boolean) {}
        }))
        await("the plan") { planStored }
        // background runs the lookup off the main thread. The week is looked up by its start date
        // string, so the first week's goal of 150 should come back.
        assertEquals(150, background { ActivityUtils.getWeekPlan(Utils.dateFormatterServer.format(Date(start))).goal })

        // today's day takes a fifth of the week's goal, is kept and is sent
        var synced = false
        background {
            DailyActivityUtils.getDayActivityEntity()
            DaysActivityManager.getInstance().saveToday()
            ActivityRequest().enqueue(ActivityCallbackCallback(object : ActivityCallbackCallback.ActivityListener {
                override fun onError(error: String?) {}
                override fun onPlanChanged(planChanged: Boolean) { synced = true }
            }))
        }
        await("the sync") { synced }
        // This is the last body posted to /user/activity2, and the first entry of its
        // days_activity array is today's.
        val sent = Backend.received("/user/activity2").last().getJSONArray("days_activity").getJSONObject(0)
        // Worked number: a week goal of 150 divided by 5 gives a day goal of 30.
        assertEquals(30, sent.getJSONObject("activity").getInt("goal"))

        // the progress gives back the synced days
        var progress: ActivityResult? = null
        ProgressRequest().enqueue(object : GeneralCallback<ActivityResult>() {
            override fun onResponse(response: ActivityResult) { progress = response }
            override fun failure(message: String?) {}
        })
        await("the progress") { progress != null }
        // single() fails unless the progress holds exactly one day, and that day's date must match
        // the date that was sent.
        assertEquals(sent.getString("date"), progress!!.dataArray.single().date)
    }
}
