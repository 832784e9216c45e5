package com.evvolor.app.healthConnect

import android.health.connect.datatypes.DataOrigin
import android.health.connect.datatypes.DistanceRecord
import android.health.connect.datatypes.Metadata
import android.health.connect.datatypes.StepsRecord
import android.health.connect.datatypes.units.Length
import android.os.Looper
import android.os.Process
import androidx.appcompat.widget.SwitchCompat
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.HealthConnectService
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.hp.handler.healthConnectPermissions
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
        object : ManageFragments {}.addFragment(home, page)
        shadowOf(Looper.getMainLooper()).idle()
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
        assertEquals(healthConnectPermissions, shadowOf(home).lastRequestedPermission.requestedPermissions.toSet())
    }

    @Test
    fun theHomePageWithThePermissionsGrantedSwitchesToHealthConnectAndSendsTheDaysRecords() {
        // as the Health Connect permission screen grants them
        val app = RuntimeEnvironment.getApplication()
        healthConnectPermissions.forEach { app.packageManager.grantRuntimePermission(app.packageName, it, Process.myUserHandle()) }
        val origin = Metadata.Builder().setDataOrigin(DataOrigin.Builder().setPackageName("com.fitness").build()).build()
        // a walk of the last minutes, and just after midnight one since midnight: today's records at any hour
        val now = Instant.now()
        val start = maxOf(now.minus(10, ChronoUnit.MINUTES), LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant())
        val end = start.plus(Duration.between(start, now).dividedBy(2))
        HealthConnectService.records += StepsRecord.Builder(origin, start, end, 1200).build()
        HealthConnectService.records += DistanceRecord.Builder(origin, start, end, Length.fromMeters(900.0)).build()
        useBackend()
        logIn(profile = JSONObject().put("registration_date", Utils.dateFormatterServer.format(Date())))
        // today's day, kept by the activity tracker
        background { DailyActivityUtils.getDayActivityEntity(); DaysActivityManager.getInstance().saveToday() }
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        await("the wearable flag") { Backend.received("/medication/health-profile/store").any { it.optBoolean("is_wearables_enabled") } }
        val today = Utils.dateFormatterServer.format(Date())
        fun sentToday() = Backend.received("/user/activity2").flatMap { b -> b.getJSONArray("days_activity").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
            .lastOrNull { it.getString("date") == today }?.getJSONObject("activity")
        await("the day's sync") { sentToday()?.optInt("steps") == 1200 }
        assertEquals(900.0, sentToday()!!.getDouble("total_distance"), 0.1)
    }
}
