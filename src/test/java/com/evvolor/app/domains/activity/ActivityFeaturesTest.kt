/*
 * Checks how the activity features take their settings. A PHYSICAL_ACTIVITY open feature handed to
 * OpenFeaturesManager fills shared preferences with the default plan's goal, the plan id and the
 * manual mode. It also stores each manual activity configuration in the daily activity database,
 * keyed by activity type and effort. A second test shows that a plan one week long still gives a
 * successful progress request.
 */
package com.evvolor.app.domains.activity

import backend.activityPlan
import backend.activityPlans
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase
import com.evvolor.await
import com.evvolor.background
import com.evvolor.app.features.ActivityFeatures
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Status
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

@RunWith(RobolectricTestRunner::class)
class ActivityFeaturesTest {

    @Test
    fun thePhysicalActivityFeatureKeepsTheManualActivitiesAndTheDefaultPlansMinutes() {
        useBackend()
        logIn()
        // Plan 4 on the fake backend has weekly goals of 150 and 180; PA_DEFAULT_GOAL is expected
        // to take the first, 150.
        activityPlans["4"] = JSONObject().put("id", 4).put("weekly_goals", JSONArray().put(150).put(180))

        // A configuration for activity type 2 at effort 3. The test later reads it back by that
        // same pair and checks its 150 steps per minute.
        val running = JSONObject().put("activity_type_id", 2).put("activity_effort_id", 3)
            .put("min_duration_to_consider", 10).put("steps_per_minute", 150)
        OpenFeaturesManager.getInstance().handleResponse(JSONObject().put("features", JSONArray().put(
            JSONObject().put("key", "PHYSICAL_ACTIVITY").put("data", JSONObject().put("default_plan_id", 4)
                .put("manual_activity_data", JSONObject().put("mode", 1).put("version", 2).put("configuration", JSONArray().put(running)))))))

        val prefs = Core.instance.sharedPreferences
        // Preferences and the database are both filled after the response is handled, so the test
        // waits for both. The database query runs on a background thread.
        await("the plan's minutes and the configuration") {
            prefs.getInt("PA_DEFAULT_GOAL", -1) != -1 &&
                background { DailyActivityDatabase.getInstance().manualActivityConfigurations().getConfigurationSync(2, 3) } != null
        }
        assertEquals(150, prefs.getInt("PA_DEFAULT_GOAL", -1))
        assertEquals(4, prefs.getInt("PA_DEFAULT_GOAL_ID", -1))
        assertEquals(1, prefs.getInt("manual_activity_mode", -1))
        assertEquals(150, background { DailyActivityDatabase.getInstance().manualActivityConfigurations().getConfigurationSync(2, 3) }!!.stepsPerMinute)
    }

    @Test
    fun aPlanOfOneWeekStillFetchesTheProgress() {
        useBackend()
        UserEvvolor.getInstance().iso_start_date = 1 // the user's weeks start on Monday (iso_fdow 1), as login sets it
        val week = Utils.dateFormatterServer.format(UserEvvolor.getStartWeekDate(System.currentTimeMillis()))
        // A one-week plan starting this week, with week 1, program 1 and a goal of 120, served by
        // the fake backend.
        activityPlan = JSONArray().put(JSONObject().put("start", week).put("goal", 120).put("week", 1).put("program", 1))
        logIn(profile = JSONObject().put("registration_date", Utils.dateFormatterServer.format(Date())))

        val progress = ActivityFeatures.requestPlanProgress()
        // An empty observer keeps the LiveData active, so its request runs and its value updates.
        progress.observeForever { }
        await("the progress") { progress.value?.status == Status.SUCCESS }
    }
}
