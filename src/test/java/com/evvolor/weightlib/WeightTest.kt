/*
 * Covers the weight library against the backend stub: reporting a weight, setting a goal, saving
 * and reading a waist circumference, unit and BMI helpers, the open-feature BMI bound and the
 * tracking-for-success figures. Each test starts from empty weight and waist databases and a fresh
 * login. Stored data is read back after running the login listeners, which fetch the history and
 * the goal. Database work goes through onIo on a separate thread, and LiveData is read with first,
 * which observes it and polls until a value arrives.
 */
package com.evvolor.weightlib

import androidx.lifecycle.LiveData
import backend.Backend
import backend.openFeatures
import com.evvolor.await
import com.evvolor.core.LoginListenersManager
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.useBackend
import com.evvolor.weightlib.api.WaistHistoryRequest
import com.evvolor.weightlib.api.WaistRequest
import com.evvolor.weightlib.api.WeightGoalRequest
import com.evvolor.weightlib.api.WeightRequest
import com.evvolor.weightlib.db.WaistDatabase
import com.evvolor.weightlib.db.WeightDatabase
import com.evvolor.weightlib.model.MeasureWaist
import com.evvolor.weightlib.model.MeasureWeight
import com.evvolor.weightlib.model.ScaleData
import com.evvolor.weightlib.model.WaistHistory
import com.evvolor.weightlib.model.trackingForSuccessWeight
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class WeightTest {
    @Before
    fun setUp() {
        useBackend()
        // the databases are process-wide singletons: start each test empty
        onIo { WeightDatabase.getInstance().clearAllTables(); WaistDatabase.getInstance().clearAllTables() }
        logIn()
    }

    /**
     * Runs the block on a new single-thread executor and blocks on the Future. An exception thrown
     * by the block comes back from get wrapped in ExecutionException.
     */
    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Attaches an empty observer so the LiveData becomes active, then polls until it holds a
     * non-null value.
     */
    private fun <T> LiveData<T>.first(): T {
        observeForever { }
        await("a value") { value != null }
        return value!!
    }

    /** What WeightFeatures' login listeners do on the next login: fetch the history and the goal. */
    private fun runLoginListeners() {
        // An empty JSON object is handed over as the login answer. The returned LiveData is
        // observed and polled until its status is SUCCESS.
        val result = LoginListenersManager.getInstance().handle(JSONObject())
        result.observeForever { }
        await("the login listeners") { result.value?.status == Status.SUCCESS }
    }

    @Test
    fun aReportedWeightReachesTheBackendAndItsHistoryIsStored() {
        val data = ScaleData().apply { measure_date = "2024-03-01 08:00:00"; weight = 81.5f; bmi = 25.2f; scale_type = 2 }
        val request = WeightRequest(data, 3)
        // enqueue is asynchronous, so the test polls the backend's record of /user/weight before
        // reading it.
        request.enqueue(request.defaultCallback)
        await("the report") { Backend.received("/user/weight").isNotEmpty() }
        val sent = Backend.received("/user/weight").single()
        assertEquals(81.5, sent.getDouble("weight"), 0.001)
        // The request's second constructor argument is sent as weight_leaderboard_scores_to_add.
        assertEquals(3, sent.getInt("weight_leaderboard_scores_to_add"))

        // The history is read synchronously only after the login listeners have fetched it.
        runLoginListeners()
        val stored = onIo { WeightDatabase.getInstance().weightHistory().getAllWeightSync() }
        // The expected row repeats the reported weight, BMI, date and scale type.
        assertEquals(listOf(MeasureWeight(81.5f, 25.2f, "2024-03-01 08:00:00", 2)), stored)
    }

    @Test
    fun theWeightGoalIsSetAndReadBack() {
        // At login the user (BMI 25) had no goal, so a goal date three weeks ahead was posted
        assertTrue(Backend.received("/user/weight/set-user-goal").single().has("snooze_date"))
        val set = WeightGoalRequest.Set(75f)
        set.enqueue(set.defaultCallback)
        // The second post to set-user-goal is this one; the first came from logging in.
        await("the goal") { Backend.received("/user/weight/set-user-goal").size == 2 }

        runLoginListeners()
        // After the listeners fetch again, both the manager's current goal and the latest stored
        // goal must be 75.
        assertEquals(75f, WeightGoalManager.getCurrentGoal()!!.weightGoal)
        // getLatest gives LiveData, read with first, and single expects exactly one goal row.
        assertEquals(75f, WeightDatabase.getInstance().weightGoal().getLatest().first().single().weightGoal)
    }

    @Test
    fun aWaistIsSavedAndItsHistoryRead() {
        val save = WaistRequest(MeasureWaist(92.5f, "2024-03-01 08:00:00"))
        save.enqueue(save.defaultCallback)
        await("the waist") { Backend.received("/user/circumference/save").isNotEmpty() }
        var answer: JSONObject? = null
        // The raw answer is captured through a plain callback and polled until it is set. A
        // failure is ignored, which leaves answer null so the wait never succeeds.
        WaistHistoryRequest().enqueue(object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject) { answer = response }
            override fun failure(message: String?) {}
        })
        await("the waist history") { answer != null }
        // Gson maps the answer onto WaistHistory to get its circumferences list.
        val history = Gson().fromJson(answer.toString(), WaistHistory::class.java).circumferences
        assertEquals(listOf(MeasureWaist(92.5f, "2024-03-01 08:00:00")), history)
        // The insert and the read run in one onIo call, and the rows must come back equal to what
        // was inserted.
        val stored = onIo { WaistDatabase.getInstance().waistHistory().run { insert(history); getAllWaistSync() } }
        assertEquals(history, stored)
    }

    @Test
    fun kilogramsShowAsPoundsForAnImperialUserAndBmiFollowsHeight() {
        val user = com.evvolor.core.UserEvvolor.getInstance()
        // With units 2 the weight shows in pounds: 80 kg times about 2.2046 is 176.37, shown to
        // one decimal with a space before the label.
        user.unitsForUser = 2
        assertEquals(176.37f, 80f.convertWeightToSelectedMetric(), 0.01f)
        assertEquals("176.4 lb", getWeightWithLabel(80f, label = "lb"))
        user.unitsForUser = 1
        // Units 1 keeps kilograms, and withSpace false drops the space before the label.
        assertEquals("80kg", getWeightWithLabel(80f, withSpace = false, label = "kg"))

        // 70 / 1.75² is 22.86, and the tight tolerance on 22.9 means calcBmi rounds to one
        // decimal.
        assertEquals(22.9f, WeightHelper.calcBmi(70f, 175f), 0.001f)
        // 81 = 25 × 1.8², so for a height of 180 cm the weight returned matches a BMI of 25.
        assertEquals(81f, WeightHelper.calcWeightFromBmi(180f), 0.001f)
        user.bmi = 24.9f
        // The default healthy bound is checked at its edge: 24.9 passes and 25 does not.
        assertTrue(WeightHelper.reachedHealthyBMI())
        user.bmi = 25f
        assertFalse(WeightHelper.reachedHealthyBMI())
    }

    @Test
    fun theWeightLossProgramFeatureMovesTheHealthyBmiBound() {
        // The open-features answer that the stub returns on request; its WEIGHT_LOSS_PROGRAM entry
        // carries bmi_lower_boundary 27.
        openFeatures = JSONObject().put("version", 2).put("content_type", 1).put("languages", JSONObject().put("English", 2))
            .put("features", JSONArray().put(JSONObject().put("key", "WEIGHT_LOSS_PROGRAM").put("data", JSONObject().put("bmi_lower_boundary", 27))))
        // The assertion follows request(false) with no wait, so lowerBMI must already be set when
        // request returns.
        OpenFeaturesManager.getInstance().request(false)
        assertEquals(27f, lowerBMI)
        com.evvolor.core.UserEvvolor.getInstance().bmi = 26f
        // A BMI of 26 is under the new bound of 27, though it would fail the default bound checked
        // in the previous test.
        assertTrue(WeightHelper.reachedHealthyBMI())
    }

    @Test
    fun trackingForSuccessCountsAGainOnTopOfTheDistanceToTheGoal() {
        val user = com.evvolor.core.UserEvvolor.getInstance()
        user.unitsForUser = 1
        user.initialWeight = 90f
        user.weightUser = 92f
        user.heightUser = 170f
        runLoginListeners()
        // The goal fetched at login is copied with an 80 kg target and saved together with two
        // weigh-ins a week apart, 91 and then 92 kg.
        val goal = WeightGoalManager.getCurrentGoal()!!.copy(weightGoal = 80f)
        onIo {
            WeightGoalManager.updateGoal(goal)
            WeightDatabase.getInstance().weightHistory().insert(listOf(MeasureWeight(91f, 31f, "2024-03-01 08:00:00", 0), MeasureWeight(92f, 31.8f, "2024-03-08 08:00:00", 0)))
        }
        val tracking = trackingForSuccessWeight.first()!!
        // From the initial 90 kg to the 80 kg goal is 10 to lose. The current 92 kg is a 2 kg gain
        // on top, which leaves 12, and the last two weigh-ins differ by 1 kg.
        assertEquals(10f, tracking.reachWeightLossGoal)
        assertEquals(12f, tracking.leftToReachWeightLossGoal)
        assertEquals(2f, tracking.weightGain)
        assertEquals(1f, tracking.lastWeightLossOrGain)
        assertEquals(12f, tracking.progressBarReachWeightLoss)
    }
}
