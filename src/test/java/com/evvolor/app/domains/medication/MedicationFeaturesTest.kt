/*
 * Exercises the medication feature's sync against a faked backend. The first test gives the
 * backend one report and one daily goal, then opens MEDICATION_TRACKING through
 * OpenFeaturesManager.handleResponse with one available medication. It waits for that medication
 * and its history to reach the database, then passes a login answer through LoginListenersManager
 * and checks the active medication and the stored goal. The second test makes the health profile
 * answer with a 500 and expects the login result to end in ERROR.
 */
package com.evvolor.app.domains.medication

import androidx.lifecycle.LiveData
import backend.error
import backend.medicationData
import com.evvolor.app.features.MedicationFeatures
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.goals.models.MedicationUserGoals
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MedicationFeaturesTest {

    private val dao get() = MedicationsDatabase.getInstance().medications()

    @Test
    fun theMedicationsTheirHistoryAndTheGoalsAreSyncedWhenTheFeatureOpens() {
        useBackend()
        logIn()
        // A report for medication 2 on 2024-05-06 at 08:00, and a daily goal with threshold 80
        // starting 2024-05-01.
        medicationData("ann@example.com")
            .put("reports", JSONArray().put(JSONObject().put("id", 7).put("medication_id", 2).put("dosage_amount", 0.6)
                .put("dosage_unit_id", 1).put("tier_id", 1).put("time", "08:00").put("reported_for", "2024-05-06").put("status_id", 1)))
            .put("goals", JSONArray().put(JSONObject().put("goal_type", MedicationUserGoals.GoalType.DAILY.ordinal)
                .put("threshold", 80).put("start_date", "2024-05-01").put("active", true)))

        // Dosages are keyed by unit id "1". getDoses(2) later returns them as the strings "0.6"
        // and "1.2".
        val saxenda = JSONObject().put("_id", 1).put("id", 2).put("available_units", JSONArray().put(1))
            .put("available_dosages", JSONObject().put("1", JSONArray().put(0.6).put(1.2)))
        OpenFeaturesManager.getInstance().handleResponse(JSONObject().put("features", JSONArray().put(
            JSONObject().put("key", "MEDICATION_TRACKING").put("data", JSONObject().put("available_medications", JSONArray().put(saxenda))))))
        await("the medications and the history") {
            // The queries run inside background, and both the medication and its history for that
            // day must be stored.
            background { dao.getMedicationSync(2) != null && dao.getMedicationMeasurementsSync("2024-05-06", "2024-05-06").isNotEmpty() }
        }
        assertEquals(listOf("0.6", "1.2"), MedicationFeatures.getDoses(2))

        // handle returns a LiveData; observing it keeps the login work running until its status
        // can be read.
        val login: LiveData<Resource<String>> = LoginListenersManager.getInstance().handle(JSONObject().put("active_medication_id", 2))
        login.observeForever { }
        await("the goals") { login.value?.status == Status.SUCCESS }
        assertEquals(2, MedicationFeatures.activeMedicationId)
        // The last daily goal as of 2024-05-06 is the one that started on 2024-05-01.
        val goal = background { dao.getLastUserMedicationUserGoalsSync(MedicationUserGoals.GoalType.DAILY.ordinal, "2024-05-06") }
        assertEquals(80, goal!!.threshold)
        assertTrue(goal.active == true)
    }

    @Test
    fun aLoginWhoseHealthProfileFailsIsNotTakenAsSyncedWhenTheHistoryIs() {
        useBackend()
        logIn()
        // Only the health profile endpoint fails; the other medication data keeps its normal
        // answers.
        medicationData("ann@example.com").put("health_profile", error(500))

        // the login answer opens medication tracking
        val saxenda = JSONObject().put("_id", 1).put("id", 2).put("available_units", JSONArray().put(1))
            .put("available_dosages", JSONObject().put("1", JSONArray().put(0.6)))
        val openFeatures = JSONObject().put("features", JSONArray().put(
            JSONObject().put("key", "MEDICATION_TRACKING").put("data", JSONObject().put("available_medications", JSONArray().put(saxenda)))))
        val login: LiveData<Resource<String>> = LoginListenersManager.getInstance()
            .handle(JSONObject().put("open_features", openFeatures).put("active_medication_id", 2))
        login.observeForever { }
        // Waits for either final status, so a wrong outcome fails on the assertion below rather
        // than on the wait.
        await("the login") { login.value?.status.let { it == Status.SUCCESS || it == Status.ERROR } }
        assertEquals(Status.ERROR, login.value?.status)
    }
}
