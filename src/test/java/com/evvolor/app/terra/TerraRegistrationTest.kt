package com.evvolor.app.terra

import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.mealsData
import backend.terraReadings
import backend.terraUsers
import co.dalnorex.terra.Terra
import co.dalnorex.terra.fsl.FSLSensor
import co.dalnorex.terra.fsl.StandInSensor
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.popupMessages.home
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.rows
import com.evvolor.tap
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TerraRegistrationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Terra's own preferences file, where it records that the sensor connection is made and which
     * activity a scan should open.
     */
    private val terraPrefs = app.getSharedPreferences("co.dalnorex.terra.prefs", 0)

    /** Runs the main looper, its clock moving, until the condition holds. */
    private fun await(what: String, condition: () -> Boolean) {
        // 15 seconds of wall time; each pass moves the looper's clock by 100 ms and sleeps 20 ms
        // so background threads can progress.
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // The condition is checked once more, so a condition that holds just at the deadline still
        // passes.
        assertTrue("timed out waiting for $what", condition())
    }

    @Before
    fun setUp() {
        // The backend URL loses any trailing slash before Terra uses it as its host.
        System.setProperty("co.dalnorex.terra.host", useBackend().trimEnd('/'))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
    }

    private fun register(): Status? {
        val state = TerraRegistration.registerTerra(app)
        // A null value also ends the wait, since its status is null and so differs from LOADING.
        await("the registration") { state.value?.status != Status.LOADING }
        return state.value?.status
    }

    @Test
    fun theMealsPagesConnectButtonConnectsTheUserToTerraForTheSensor() {
        // a meal goal puts the meals page on My Journey
        mealsData("ann@example.com").put("goal", JSONObject().put("_id", 1).put("meal_goal_id", 3).put("meal_key", "veg")
            .put("current_goal", 2).put("final_goal", 5).put("destination_goal_date", "2030-06-01 00:00:00"))
        val user = logIn()
        val home = home()
        home.findViewById<View>(R.id.journey_tab).tap()
        // The journey list must hold only the meals page, and its connect button is the one
        // tapped.
        val meals = home.findViewById<RecyclerView>(R.id.rvGoals).rows.single()
        meals.findViewById<View>(R.id.terraConnect).tap()
        await("the registration's answer") { ShadowDialog.getLatestDialog() is AlertDialog }
        await("Terra's sensor connection") { terraPrefs.getBoolean("co.dalnorex.terra.fslsdk", false) }
        // A scan of the connected sensor is set to open TerraActivity.
        assertEquals(TerraActivity::class.java.name, terraPrefs.getString("co.dalnorex.terra.fslsdkscan", null))
        val terraUser = terraUsers.getValue("a1b2c3d4").single()
        assertEquals("FREESTYLELIBRESDK", terraUser.getString("resource"))
        // Terra's user is filed under the device id set in setUp and refers to the app user by
        // their userId.
        assertEquals(user.userId, terraUser.getString("reference_id"))
    }

    @Test
    fun aKeyTheBackendDidNotIssueDoesNotConnectTheSensor() {
        logIn()
        TerraRegistration.registerTerra(app, "key-not-issued")
        await("Terra's answer") { Backend.received("/v2/auth/authenticateSDKUser").isNotEmpty() }
        // No Terra user is created and neither preference is written, although Terra's
        // authentication was called.
        assertEquals(emptyMap<String, Any>(), terraUsers)
        assertEquals(false, terraPrefs.getBoolean("co.dalnorex.terra.fslsdk", false))
        assertEquals(null, terraPrefs.getString("co.dalnorex.terra.fslsdkscan", null))
    }

    @Test
    fun aDevIdTheHubRefusesEndsTerrasInitWithFalse() {
        val initialised = LinkedBlockingQueue<Boolean>()
        Terra("", app, "ann", { initialised.put(it) })
        // poll returns null after 15 seconds without a callback, and null does not equal false, so
        // the test needs the callback itself to report false.
        assertEquals(false, initialised.poll(15, TimeUnit.SECONDS))
    }

    @Test
    fun aScannedSensorsReadingsReachTerraAndTheCgmPage() {
        logIn()
        register()
        await("Terra's sensor connection") { terraPrefs.getBoolean("co.dalnorex.terra.fslsdk", false) }
        // Trend values run 1020, 1026 … 1110 (16 of them) and history values 850, 859 … 1129 (32
        // of them); the age is 3 × 1440 = 4320 minutes.
        val sensor = StandInSensor(trend = List(16) { 1020 + it * 6 }, history = List(32) { 850 + it * 9 }, ageMinutes = 3 * 1440)

        Robolectric.buildActivity(FSLSensor::class.java, Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, sensor.tag)).setup()
        // peekNextStartedActivity leaves the intent in the queue, so it only checks that the scan
        // leads to TerraActivity.
        await("the scan to open TerraActivity") { shadowOf(app).peekNextStartedActivity()?.component?.className == TerraActivity::class.java.name }

        val reading = terraReadings.single()
        // The reading reaches the backend with every trend and history value in order.
        assertEquals(sensor.trend, List(16) { reading.getJSONArray("trend").getInt(it) })
        assertEquals(sensor.history, List(32) { reading.getJSONArray("history").getInt(it) })
        assertEquals("0807060504030201", reading.getString("serial"))
        val sensorData = CgmFeatureInstance.getUserSensorData().apply { observeForever { } }
        await("the sensor data") { sensorData.value != null }
        assertEquals("0807060504030201", sensorData.value!!.key)
        // A sensor aged three days reports 11 days left.
        assertEquals(11, sensorData.value!!.daysLeft)
    }
}
