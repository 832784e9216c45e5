/*
 * Exercises the BGM module against the local backend: a reading saved in BgmDatabase and then
 * stored remotely, the health profile delete, and what a login carrying the BGM feature and
 * profile writes to the database, the preferences and UserEvvolor. It also covers how BgmHelpers
 * and BgmRanges turn values into the user's unit and choose a range. Several cases set global
 * state in UserEvvolor and shared preferences before acting, so the order of lines within a case
 * matters.
 */
package com.evvolor.bgm

import backend.Backend
import backend.bgmMeasurements
import backend.bgmProfiles
import backend.medicationData
import com.evvolor.await
import com.evvolor.bgm.api.BgmRequest
import com.evvolor.bgm.db.BgmDatabase
import com.evvolor.bgm.models.BgmGraphAverage
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.bgm.models.BgmRanges
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.logIn
import com.evvolor.useBackend
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class BgmTest {
    /**
     * Runs the block on a fresh single-thread executor and blocks until it returns, which keeps
     * database work off the test's thread; an exception from the block comes back wrapped by
     * get().
     */
    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun aReadingIsStoredLocallyThenOnTheBackendWhichGivesItsId() {
        useBackend()
        onIo { BgmDatabase.getInstance().clearAllTables() }
        logIn()
        val reading = BgmMeasurement(measureTime = "2024-03-01 08:00:00", measureType = 0, isManual = true).apply { bgmMeasure = 112f }
        // The row id from the insert becomes the reading's clientId before the reading is sent.
        reading.clientId = onIo { BgmDatabase.getInstance().bgmMeasurements().insertMeasurements(listOf(reading)).single().toInt() }
        val store = BgmRequest.BgmMeasurementsStore(listOf(reading))
        store.enqueue(store.defaultCallback)
        // The wait ends once the backend's id, 1, is on the local row found with 0 and the
        // reading's day.
        await("the server id") { onIo { BgmDatabase.getInstance().bgmMeasurements().getBgmMeasurement(0, "2024-03-01") }?.id == 1 }
        val sent = Backend.received("/medication/bgm-measurements/store").single().getJSONArray("measurements").getJSONObject(0)
        assertEquals(112.0, sent.getDouble("bgm_measure"), 0.001)
        assertEquals(112f, onIo { BgmDatabase.getInstance().bgmMeasurements().getBgmMeasurement(0, "2024-03-01") }!!.bgmMeasure)

        val profile = BgmRequest.BgmProfileStore().apply { measure_units = BgmHelpers.MMOL; measure_units_ranges_id = 5 }
        profile.enqueue(profile.defaultCallback)
        await("the profile") { bgmProfiles.values.any { it.optInt("measure_units_ranges_id") == 5 } }
        // single() also requires that the backend holds exactly one profile after the store.
        assertEquals(BgmHelpers.MMOL, bgmProfiles.values.single().getInt("measure_units"))
    }

    @Test
    fun theHealthProfileDeleteClearsTheHeldProfile() {
        useBackend()
        logIn()
        // Seeds a non-empty health profile, so the wait can only end once the delete has emptied
        // it on the backend.
        medicationData("ann@example.com").put("health_profile", JSONObject().put("wake_up_time", "07:00"))
        val delete = BgmRequest.HealthProfileDelete()
        delete.enqueue(delete.defaultCallback)
        await("the deletion") { medicationData("ann@example.com").getJSONObject("health_profile").length() == 0 }
    }

    @Test
    fun theBgmFeatureAndTheLoginStoreTheProfileAndTheReadings() {
        useBackend()
        onIo { BgmDatabase.getInstance().clearAllTables() }
        // A reading the backend holds for user "1", with an external id and a paired device
        // address that login is expected to copy into preferences.
        bgmMeasurements["1"] = mutableListOf(JSONObject().put("id", 7).put("bgm_measure", 140).put("measure_time", "2024-03-01 08:10:00")
            .put("measure_type", 1).put("is_manual", false).put("external_id", "12").put("paired_device", "AA:BB"))
        val ranges = JSONObject().put("default_index", 2).put("mgdl", JSONArray().put(JSONObject().put("id", 1)).put(JSONObject().put("id", 2)))
        // automatic and goal_config feed isAutoBG, isNeedToReport and isNeedToReportToday, checked
        // below; reporting day 3 is the one passed to isNeedToReportToday.
        val bgm = JSONObject().put("key", "BGM").put("data", JSONObject().put("ranges", ranges).put("automatic", true)
            .put("goal_config", JSONObject().put("weeks_to_report", -1).put("reporting_days", JSONArray().put(3))))
        val features = JSONObject().put("version", 2).put("content_type", 1).put("languages", JSONObject().put("English", 2)).put("features", JSONArray().put(bgm))
        // The profile's measure_units of 2 must come out as BgmHelpers.MMOL in UserEvvolor, and
        // its ranges id 1 must come out as KEY_BGM_RANGE_SAVED_ID.
        logIn(profile = JSONObject().put("open_features", features).put("bgm_profile", JSONObject().put("measure_units", 2).put("measure_units_ranges_id", 1)))

        await("the readings") { onIo { BgmDatabase.getInstance().bgmMeasurements().getBgmMeasurement(1, "2024-03-01") } != null }
        assertEquals(140f, onIo { BgmDatabase.getInstance().bgmMeasurements().getBgmMeasurement(1, "2024-03-01") }!!.bgmMeasure)
        // The external id "12" is kept as an Int under the paired device's address.
        assertEquals(12, Core.instance.sharedPreferences.getInt("AA:BB", 0))
        assertEquals(BgmHelpers.MMOL, UserEvvolor.getInstance().bgmUnitsForUser)
        assertEquals(1, Core.instance.sharedPreferences.getInt("KEY_BGM_RANGE_SAVED_ID", -1))
        // Login also stores the profile back to the backend with the same ranges id.
        await("the profile") { Backend.received("/medication/bgm-profile/store").any { it.optInt("measure_units_ranges_id") == 1 } }
        assertTrue(BgmFeatures.isAutoBG() && BgmFeatures.isNeedToReport() && BgmFeatures.isNeedToReportToday(3))

        val averages = BgmFeatures.requestBgmAverages("2024-03-01", "2024-03-31")
        await("the averages") { averages.value != null }
        // The single reading of 140 taken at 08:10 is averaged into the 08:00 slot, so readings
        // are grouped by the hour they fall in.
        assertEquals(listOf(BgmGraphAverage(140f, "08:00")), averages.value)
    }

    @Test
    fun valuesShowInTheUsersUnitAndTheRangeFollowsTheSavedId() {
        UserEvvolor.getInstance().bgmUnitsForUser = BgmHelpers.MMOL
        // 150 mg/dL shows as 8.325 mmol/L, a factor of 0.0555, and the label rounds it to one
        // decimal, giving 8.3.
        assertEquals(8.325f, BgmHelpers.convertBgmToSelectedMeasure(150f), 0.001f)
        assertEquals("8.3 mmol", BgmHelpers.getBgmWithLabel(150f, labelToUse = "mmol"))
        // Switching the user to mg/dL leaves the value as given, and useSpace false drops the
        // space before the label.
        BgmHelpers.setBgmMeasureUser(true)
        assertEquals("150mg", BgmHelpers.getBgmWithLabel(150f, useSpace = false, labelToUse = "mg"))

        val ranges = Gson().fromJson("""{"default_index":0,"mgdl":[{"id":1,"lower_bound":70,"upper_bound":180},
            {"id":2,"lower_bound":80,"upper_bound":140}],"mmoll":[{"id":3,"lower_bound":3.9,"upper_bound":10}]}""", BgmRanges::class.java)
        assertEquals(70f, ranges.getSelectedRange().lowerBound)
        Core.instance.sharedPreferences.edit().putInt("KEY_BGM_RANGE_SAVED_ID", 2).commit()
        // With saved id 2, the initial index is 1, the position of that id in the mg/dL list.
        assertEquals(1, ranges.getInitialIndex(0))
        UserEvvolor.getInstance().bgmRangeIndex = 7
        // Although bgmRangeIndex is set to 7, beyond the two mg/dL ranges, the selection is the
        // range with the saved id 2.
        assertEquals(140f, ranges.getSelectedRange().upperBound)
        assertEquals(10f, ranges.getSelectedRange(isMGDLUser = false).upperBound)
    }

    @Test
    fun aSavedIdOfTheFirstRangeSelectsThatRange() {
        val ranges = Gson().fromJson("""{"mgdl":[{"id":1,"lower_bound":70,"upper_bound":180},
            {"id":2,"lower_bound":80,"upper_bound":140}],"mmoll":[{"id":3,"lower_bound":3.9,"upper_bound":10}]}""", BgmRanges::class.java)
        UserEvvolor.getInstance().bgmRangeIndex = -1
        Core.instance.sharedPreferences.edit().putInt("KEY_BGM_RANGE_SAVED_ID", 1).commit()
        // Saved id 1 is the first mg/dL range, so position 0 must be found and returned.
        assertEquals(0, ranges.getInitialIndex(1))
    }

    @Test
    fun aStoredDefaultRangeIdSelectsThatRange() {
        val ranges = Gson().fromJson("""{"mgdl":[{"id":1,"lower_bound":70,"upper_bound":180},
            {"id":2,"lower_bound":80,"upper_bound":140},{"id":3,"lower_bound":90,"upper_bound":130}]}""", BgmRanges::class.java)
        UserEvvolor.getInstance().bgmRangeIndex = -1
        Core.instance.sharedPreferences.edit().putInt("KEY_BGM_RANGE_DEFAULT_ID", 1).commit()
        // The stored default id 1 leads to the initial index, which is then used as defaultIndex
        // for the selection.
        ranges.defaultIndex = ranges.getInitialIndex(1)
        assertEquals(1, ranges.getSelectedRange(isMGDLUser = true).id)
    }
}
