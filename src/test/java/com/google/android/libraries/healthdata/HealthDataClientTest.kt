package com.google.android.libraries.healthdata

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import backend.Backend
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.SamsungHealth
import co.dalnorex.terra.samsung.enums.SamsungHealthPermissions
import co.dalnorex.terra.samsung.schedulers.DailySchedulerWorker
import com.evvolor.await
import com.evvolor.runWorker
import com.evvolor.useBackend
import com.google.android.libraries.healthdata.data.*
import com.google.android.libraries.healthdata.impl.permission.ProviderPermissionActivity
import com.google.android.libraries.healthdata.permission.Permission
import com.samsung.android.service.health.HealthDataStandInService
import java.net.ServerSocket
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class HealthDataClientTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A Samsung phone whose health service holds today's steps and heart rate; Terra last synced at midnight (UTC). */
    @Before
    fun samsungUser() {
        ShadowBuild.setManufacturer("samsung")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.samsung.android.service.health.data.hsp.BIND").setPackage("com.samsung.android.service.health"),
            ComponentName("com.samsung.android.service.health", HealthDataStandInService::class.java.name),
            Robolectric.setupService(HealthDataStandInService::class.java).onBind(Intent()))
        // Terra's host is pointed at the backend stub through this system property, with the URL's
        // trailing slash removed.
        System.setProperty("co.dalnorex.terra.samsung_host", useBackend().trimEnd('/'))
        val midnight = Instant.now().truncatedTo(ChronoUnit.DAYS)
        // The last activity sync is stored as the epoch seconds of midnight UTC, and the failure
        // test checks that this value stays unchanged.
        app.getSharedPreferences("co.dalnorex.terra.prefs", 0).edit().putString("co.dalnorex.dev.id", "dev-1")
            .putLong("co.dalnorex.autotime.activity", midnight.epochSecond).commit()
        HealthDataStandInService.granted.clear()
        HealthDataStandInService.data.apply {
            clear()
            // Two step intervals, 00:01 to 00:02 with 1200 steps and 00:03 to 00:04 with 800,
            // which total 2000.
            listOf(1200L, 800L).forEachIndexed { i, n -> add(IntervalData.builder(IntervalDataTypes.STEPS).setStartTime(midnight.plusSeconds(60L + 120 * i))
                .setEndTime(midnight.plusSeconds(120L + 120 * i)).setLongValues(mapOf(IntervalDataTypes.STEPS.count to n)).build()) }
            // Heart rate 60 at 00:01 and 80 at 00:02 gives two samples averaging 70.
            add(SeriesData.builder(SeriesDataTypes.HEART_RATE).setUid("hr-1").addValues(listOf(60L, 80L).mapIndexed { i, bpm ->
                SeriesValue.builder(SeriesDataTypes.HEART_RATE).setTime(midnight.plusSeconds(60L + 60 * i)).setLongValue(bpm).build() }).build())
        }
    }

    /**
     * Runs the worker and returns the first item of the single recorded push; single fails if more
     * than one push arrived.
     */
    private fun dailyPush(): JSONObject {
        runWorker(DailySchedulerWorker::class.java)
        await("the daily push") { Backend.received("/v2/hooks/samsung/daily/push").isNotEmpty() }
        return Backend.received("/v2/hooks/samsung/daily/push").single().getJSONArray("items").getJSONObject(0)
    }

    @Test
    fun theDailyWorkerSendsTheDaysTotalsOnceTheUserGrantedThem() {
        // Terra connects Samsung Health, which asks for the daily permissions on the provider's screen; the user grants them
        Executors.newSingleThreadExecutor().execute {
            // Constructed on another thread so that the test thread stays free to drive the
            // permission screen it opens.
            SamsungHealth(HealthStoreManager(HealthDataService.getClient(app)), app, SamsungHealthPermissions.DAILY.permissions_, "dev-1", false, {}, null)
        }
        await("the permission screen") { shadowOf(app).peekNextStartedActivity()?.component?.className == ProviderPermissionActivity::class.java.name }
        // The provider screen is built from the intent it was started with, and the activity it
        // starts in turn is the request that carries the permissions.
        val screen = Robolectric.buildActivity(ProviderPermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val asked = shadowOf(screen).nextStartedActivity
        val permissions = asked.getParcelableArrayListExtra<Permission>("permissions")!!
        HealthDataStandInService.granted += permissions
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("granted_permissions", permissions))

        val day = dailyPush()
        // 2000 = 1200 + 800, and 70 = (60 + 80) / 2.
        assertEquals(2000, day.getLong("steps_count"))
        assertEquals(70, day.getLong("avg_heart_rate"))
        assertEquals(2, day.getJSONArray("hr_samples").length())
    }

    @Test
    fun aDailyPushThatFailsKeepsTheDayForTheNextRun() {
        // the hub can't be reached, so the post throws
        System.setProperty("co.dalnorex.terra.samsung_host", "http://localhost:" + ServerSocket(0).use { it.localPort })
        val prefs = app.getSharedPreferences("co.dalnorex.terra.prefs", 0)
        val lastSync = prefs.getLong("co.dalnorex.autotime.activity", 0)
        runWorker(DailySchedulerWorker::class.java)
        // An unchanged last sync time means the failed day is still due on the next run.
        assertEquals(lastSync, prefs.getLong("co.dalnorex.autotime.activity", 0))
    }

    @Test
    fun withoutThePermissionsNothingTheServiceHoldsIsSent() {
        val day = dailyPush()
        // Without granted permissions the push is still sent, but with no totals and an empty
        // sample list.
        assertFalse(day.has("steps_count") || day.has("avg_heart_rate"))
        assertEquals(0, day.getJSONArray("hr_samples").length())
    }
}
