package com.evvolor.medication

import androidx.lifecycle.MutableLiveData
import backend.Backend
import backend.medicationCatalogue
import backend.medicationData
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.Core
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.medication.api.CallBackMedicationsClass.HealthProfileCallback
import com.evvolor.medication.api.CallBackMedicationsClass.MedicationHistoryCallback
import com.evvolor.medication.api.MedicationRequest.HealthProfileGet
import com.evvolor.medication.api.MedicationRequest.MedicationReportsGet
import com.evvolor.medication.api.MedicationsSearchRequest
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.MedicationSchedule
import com.evvolor.medication.models.MedicationSearchItem
import com.evvolor.medication.models.ScheduleType
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MedicationSyncTest {

    @Test
    fun medicationHistoryAndHealthProfileAreSyncedIntoTheDatabase() {
        useBackend()
        logIn()
        medicationCatalogue.add(JSONObject().put("medication_id", 2).put("name", "Metformin"))
        // The user's backend data holds a health profile and one report, dated 2024-05-01, with id
        // 11.
        medicationData("ann@example.com").put("health_profile", JSONObject().put("wake_up_time", "07:00").put("sleep_time", "22:30"))
            .put("reports", JSONArray().put(JSONObject().put("id", 11).put("medication_id", 2).put("dosage_amount", 500).put("dosage_unit_id", 1)
                .put("tier_id", 2).put("time", "09:00").put("reported_for", "2024-05-01").put("status_id", 1)))

        val history = MutableLiveData<Resource<String>>()
        val profile = MutableLiveData<Resource<String>>()
        HealthProfileGet().enqueue(HealthProfileCallback(profile))
        MedicationReportsGet().enqueue(MedicationHistoryCallback(history))
        // Both requests report through their own LiveData. The test waits until both say SUCCESS.
        await("the sync") { history.value?.status == Status.SUCCESS && profile.value?.status == Status.SUCCESS }

        val stored = background { MedicationsDatabase.getInstance().medications().getMedicationMeasurementsSync("2024-05-01", "2024-05-01") }.single()
        // The report's id is stored as the measurement's server id.
        assertEquals(11, stored.serverId)
        assertEquals(500f, stored.dosageAmount)
        // The health profile is kept as JSON text in the obscured preferences, not in the
        // database.
        assertEquals("07:00", JSONObject(Core.instance.obscuredSharedPreferences.getString("health_profile", "{}")!!).getString("wake_up_time"))

        // A partial, lower-case search text still finds the catalogue entry.
        val found = MedicationsSearchRequest().apply { searchText = "metf" }.execute().body()!!
        assertEquals("Metformin", found.getJSONArray("data_array").getJSONObject(0).getString("name"))
    }

    @Test
    fun aWeekWhoseScheduleHasNoTimesIsNotSentAsAWeeklyGoalAchieved() {
        useBackend()
        logIn()
        val dao = MedicationsDatabase.getInstance().medications()
        // a daily schedule with no times, an active weekly goal of 80% and a dose taken that week
        val taken = MedicationMeasurement(medicationId = 2, reportedFor = "2024-05-08", time = "09:00", status = MedicationMeasurement.Status.Taken.ordinal)
        background {
            dao.insertMedicationSearchItemsIgnore(listOf(MedicationSearchItem().apply { medicationId = 2 }))
            // (0..7) gives eight week-day values, 0 through 7, and the schedule has no times.
            dao.insertSchedules(listOf(MedicationSchedule(2, ScheduleType.Daily.value, "2024-05-01").apply { weekDays = (0..7).toList() }))
            dao.insertMedicationUserGoals(listOf(MedicationUserGoals(MedicationUserGoals.GoalType.WEEKLY.ordinal, 80, "2024-05-01", true)))
            dao.insertMeasurements(listOf(taken))
        }

        // Only the taken dose is passed in. The schedule and the goal are read from the database
        // filled above.
        MedicationReportGoalsManager.reportMedGoals(listOf(taken))
        await("the weekly goal sent") { Backend.received("/medication/medication-goals/store").isNotEmpty() }
        val weekly = Backend.received("/medication/medication-goals/store").single().getJSONArray("items").getJSONObject(0)
        assertEquals(MedicationUserGoals.GoalType.WEEKLY.ordinal, weekly.getInt("goal_type"))
        // The first stored item is the weekly goal. It must say not achieved even though a dose
        // was taken that week.
        assertFalse(weekly.getBoolean("achieved"))
    }

    @Test
    fun aScheduleSyncedWithNoWeekDaysAndNoTimesReadsBackWithNone() {
        useBackend()
        logIn()
        val dao = MedicationsDatabase.getInstance().medications()
        // The medication is stored before the sync brings its schedule.
        background { dao.insertMedicationSearchItemsIgnore(listOf(MedicationSearchItem().apply { medicationId = 2 })) }
        // medication_type 2 matches the id the schedule is read back by.
        medicationData("ann@example.com").put("schedule_updates", JSONArray().put(JSONObject().put("medication_type", 2).put("schedule_type", ScheduleType.Daily.value)
            .put("updated_at_local", "2024-05-01").put("medication_schedule_input", JSONObject().put("week_days", JSONArray()).put("times", JSONArray()))))

        val history = MutableLiveData<Resource<String>>()
        MedicationReportsGet().enqueue(MedicationHistoryCallback(history))
        await("the sync") { history.value?.status == Status.SUCCESS }

        val schedule = background { dao.getLastMedicationSchedule(2) }!!
        // Empty input arrays must come back as empty lists, not null.
        assertEquals(emptyList<Int>(), schedule.weekDays)
        assertEquals(emptyList<String>(), schedule.times)
    }
}
