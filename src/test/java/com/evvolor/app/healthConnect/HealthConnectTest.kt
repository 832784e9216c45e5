/*
 * Tests the Health Connect wearable flow. Turning on the settings switch shows a transition whose
 * confirm requests the permission set. With permissions granted and records present, the home
 * page, or an activity session ending in the daily activity service, sends today's steps and
 * distance to /user/activity2. walkedWithHealthConnectGranted seeds the permissions, a steps and a
 * distance record, a user registered today, and today's activity entity; sentToday reads back the
 * last day the app sent.
 */
package com.evvolor.app.healthConnect

import android.Manifest
import android.content.Intent
import android.health.connect.datatypes.DataOrigin
import android.health.connect.datatypes.DistanceRecord
import android.health.connect.datatypes.Metadata
import android.health.connect.datatypes.StepsRecord
import android.health.connect.datatypes.units.Length
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import androidx.appcompat.widget.SwitchCompat
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.HealthConnectService
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.handler.healthConnectPermissions
import com.evvolor.activityrecognition.HealthConnectConsts
import com.evvolor.activityrecognition.activityDetection.DetectedActivitiesReceiver
import com.evvolor.activityrecognition.dailyActivity.DailyActivityService
import com.evvolor.activityrecognition.dailyActivity.DailyActivityUtils
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.utils.Utils
import org.json.JSONObject
import java.util.Date
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class HealthConnectTest {
    /** The More menu's wearable settings on the home page, its switch turned on. */
    private fun switchOn(): HomePageActivity {
        useBackend()
        logIn()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val page = HCSettingsFragment()
        // An anonymous object supplies ManageFragments' default addFragment to place the settings
        // page on the home page.
        object : ManageFragments {}.addFragment(home, page)
        shadowOf(Looper.getMainLooper()).idle()
        // The click turns the switch on; idling lets the transition fragment be added.
        page.requireView().findViewById<SwitchCompat>(R.id.switchH).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    @Test
    fun theFirstSwitchOnShowsTheTransitionWhoseConfirmAsksForThePermissions() {
        val home = switchOn()
        val transition = home.supportFragmentManager.findFragmentByTag("HCTransition1") as HCTransition1
        transition.requireView().findViewById<android.view.View>(R.id.confirmBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The requested permissions must equal healthConnectPermissions as a set, ignoring order.
        assertEquals(healthConnectPermissions, shadowOf(home).lastRequestedPermission.requestedPermissions.toSet())
    }

    @Test
    fun theHomePageWithThePermissionsGrantedSwitchesToHealthConnectAndSendsTheDaysRecords() {
        walkedWithHealthConnectGranted()
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        // The health profile must first be stored with is_wearables_enabled true, before the day's
        // steps are checked.
        await("the wearable flag") { Backend.received("/medication/health-profile/store").any { it.optBoolean("is_wearables_enabled") } }
        await("the day's sync") { sentToday()?.optInt("steps") == 1200 }
        // 900 m of distance is expected as 900.0, within 0.1.
        assertEquals(900.0, sentToday()!!.getDouble("total_distance"), 0.1)
    }

    @Test
    fun anActivitySessionThatEndsWhileUsingHealthConnectSyncsTheDayFromIt() {
        walkedWithHealthConnectGranted()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.FOREGROUND_SERVICE_HEALTH)
        // the user switched to Health Connect on the home page
        HealthConnectConsts.setIsUsingHealthConnect(true)
        // recognition sees a walk, then the phone still: the session ends a threshold later
        val time = System.currentTimeMillis()
        // Feeds the receiver a result for one activity type at confidence 90, then drains started
        // services until it reaches the DailyActivityService intent; first() throws if none was
        // started.
        fun detected(type: Int, at: Long): Intent {
            val result = ActivityRecognitionResult(arrayListOf(DetectedActivity(type, 90)), at, SystemClock.elapsedRealtime())
            DetectedActivitiesReceiver().onReceive(app, Intent().putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", result))
            return generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == DailyActivityService::class.java.name }
        }
        // The walk intent is start 1 and the still intent one second later is start 2, both
        // handled by the same service instance.
        val service = Robolectric.buildService(DailyActivityService::class.java, detected(DetectedActivity.WALKING, time)).create().startCommand(0, 1)
        service.withIntent(detected(DetectedActivity.STILL, time + 1000)).startCommand(0, 2)
        // The service works on its own IntentService looper, so that looper is advanced two
        // minutes rather than the main one.
        shadowOf(ShadowLooper.getAllLoopers().single { it.thread.name == "IntentService[DailyActivityController]" }).idleFor(Duration.ofMinutes(2))
        await("the day's sync") { sentToday()?.optInt("steps") == 1200 }
    }

    /** Today's walk in Health Connect, whose permissions the user granted as its permission screen does, and today's day kept by the tracker. */
    private fun walkedWithHealthConnectGranted() {
        val app = RuntimeEnvironment.getApplication()
        // Granted through the package manager, as the permission screen would grant them.
        healthConnectPermissions.forEach { app.packageManager.grantRuntimePermission(app.packageName, it, Process.myUserHandle()) }
        val origin = Metadata.Builder().setDataOrigin(DataOrigin.Builder().setPackageName("com.fitness").build()).build()
        // a walk of the last minutes, and just after midnight one since midnight: today's records at any hour
        val now = Instant.now()
        // Ten minutes back, but never before midnight: at 00:04 the start is 00:00 and the end
        // 00:02.
        val start = maxOf(now.minus(10, ChronoUnit.MINUTES), LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant())
        val end = start.plus(Duration.between(start, now).dividedBy(2))
        // the only records (the stand-in's records outlive a test: Robolectric runs no resetter of a shadow named in the config)
        HealthConnectService.records.clear()
        HealthConnectService.records += StepsRecord.Builder(origin, start, end, 1200).build()
        HealthConnectService.records += DistanceRecord.Builder(origin, start, end, Length.fromMeters(900.0)).build()
        useBackend()
        // A registration date of today means the user has a today to sync.
        logIn(profile = JSONObject().put("registration_date", Utils.dateFormatterServer.format(Date())))
        // Creates today's activity entity and saves the day off the main thread.
        background { DailyActivityUtils.getDayActivityEntity(); DaysActivityManager.getInstance().saveToday() }
    }

    /** Today's activity as the app last sent it. */
    private fun sentToday() = Backend.received("/user/activity2").flatMap { b -> b.getJSONArray("days_activity").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
        .lastOrNull { it.getString("date") == Utils.dateFormatterServer.format(Date()) }?.getJSONObject("activity")
}
