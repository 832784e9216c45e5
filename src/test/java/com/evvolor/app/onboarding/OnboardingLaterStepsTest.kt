/*
 * Robolectric tests of the later onboarding screens: conditions, sensors, questionnaires,
 * medication, meal and activity goals, waist and weight goals. walk builds a straight flow model
 * from the screen names given, appends transition5 and starts the activity. It stores that
 * activity in the shared flow field, which screen, next and pick then use, so walk must be called
 * first in every test. Each test picks rows or sets pickers, moves on, and asserts on the request
 * bodies the fake backend recorded. Tests that replace a backend route restore it in a finally
 * block.
 */
package com.evvolor.app.onboarding

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evvolor.app.onboarding.model.DomainOptions
import android.widget.NumberPicker
import android.widget.TimePicker
import com.evvolor.core.openFeatures.OpenFeaturesManager
import org.json.JSONArray
import org.json.JSONObject
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.ErrorDialog
import com.evvolor.app.EvvolorPreferences
import com.evvolor.app.presentation.common.view.EvvolorPicker
import com.evvolor.app.settings.units.Units
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class OnboardingLaterStepsTest {
    /**
     * Set only by walk. The helpers below fail with an uninitialised-property error if called
     * before it.
     */
    private lateinit var flow: OnboardingFlowActivity

    /** Starts the flow with the given screens, in order, each sending its data, then transition5. */
    private fun walk(vararg names: String, lists: Map<String, String> = emptyMap()) {
        useBackend()
        // a metric user who gave 170 cm and 80 kg on the earlier screens
        logIn().apply { heightUser = 170f; weightUser = 80f; unitsForUser = Units.METRIC.ordinal }
        // The user's height, weight and units are changed on the object logIn returned, then
        // cached, so the screens read these values rather than the defaults.
        UserEvvolor.saveToCache()
        // Each name becomes entry i with should_send_data true and its list_data from lists, or
        // JSON null when none is given. Every entry points to i + 1, except transition5, whose
        // next_options is empty. For example, walk("a", "b") gives "0" a → "1", "1" b → "2", and
        // "2" transition5 → [].
        val screens = (names.toList() + "transition5").mapIndexed { i, n ->
            """"$i":{"screen_name":"$n","should_send_data":true,"list_data":${lists[n] ?: "null"},"next_options":[${if (i < names.size) "\"${i + 1}\"" else ""}]}""" }
        EvvolorPreferences.edit().putString("FLOW_MODEL", """{"start_screen":"0","onboarding_phase":"","onboarding_flow":{${screens.joinToString(",")}}}""").commit()
        flow = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
    }

    private fun screen() = flow.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }.supportFragmentManager.findFragmentByTag(flow.currentScreen.screenName)!!.requireView()
    /**
     * This clicks confirm and then waits, idling the looper each time, until the current screen is
     * the one named. A screen that does not advance makes the wait fail under the given label.
     */
    private fun next(to: String) {
        screen().findViewById<View>(R.id.confirmBtn).performClick()
        await(to) { flow.also { shadowOf(Looper.getMainLooper()).idle() }.currentScreen.screenName == to }
    }

    private fun pick(item: Int, to: String? = null) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled to the row first and then the row's view is clicked.
        screen().findViewById<RecyclerView>(R.id.rvObChooser).scrollToPosition(item)
        screen().findViewById<RecyclerView>(R.id.rvObChooser).findViewHolderForAdapterPosition(item)!!.itemView.performClick()
        // Without a destination, the pick only toggles a choice on a screen that waits for
        // confirm. With one, the helper waits for the screen to change.
        to?.let { await(it) { flow.also { shadowOf(Looper.getMainLooper()).idle() }.currentScreen.screenName == it } }
    }
    /**
     * Ids run from 1 in the order given. For example, items("Type_1", "Type_2") gives
     * [{"id":1,"key":"Type_1"},{"id":2,"key":"Type_2"}], so a pick at index n sends id n + 1.
     */
    private fun items(vararg keys: String) = keys.withIndex().joinToString(",", "[", "]") { """{"id":${it.index + 1},"key":"${it.value}"}""" }

    @Test
    fun theConditionAndSensorListsSendTheChoices() {
        walk("conditions@diabetes", "conditions@health", "sensor@current", "sensor@source", "sensor@date", "sensors@previous", "sensors@duration",
            lists = mapOf("conditions@diabetes" to items("Type_1", "Type_2"), "conditions@health" to items("Asthma", "Hypertension", "Kidney"),
                "sensor@current" to items("Sensor_a", "Sensor_b"), "sensor@source" to items("Pharmacy", "Clinic"),
                "sensors@previous" to items("Sensor_c", "Sensor_d", "None"), "sensors@duration" to items("Months", "Years")))
        // On conditions@diabetes a single pick moves the flow on. On conditions@health the pick at
        // index 2 (Kidney, id 3) stays until confirm.
        pick(1, "conditions@health")
        pick(2)
        next("sensor@current")
        // The list holds the health pick's id 3 before the diabetes pick's id 2.
        assertEquals("[3,2]", Backend.received("/auth/v-2/health-conditions/store/" + Core.getInstance().appType).last().get("health_conditions").toString())
        pick(1, "sensor@source")
        pick(0, "sensor@date")
        next("sensors@previous")
        pick(1)
        next("sensors@duration")
        // With items' 1-based ids, the picks give Sensor_b 2, Pharmacy 1, Sensor_d 2 and Years 2.
        // These are the values the CGM body must carry.
        pick(1, "transition5")
        val sent = Backend.received("/medication/cgm/onboarding/store").last()
        assertEquals(2, sent.getInt("cgm_id"))
        assertEquals(1, sent.getInt("sensor_source_id"))
        assertEquals("[2]", sent.get("historical_cgms_ids").toString())
        assertEquals(2, sent.getInt("experience_range_id"))
    }

    @Test
    fun theActivityAndMealsQuestionsSendTheAnswers() {
        walk("pa_questionnaire1", "pa_questionnaire2", "meals_questionnaire1", "meals_questionnaire2", "meals_questionnaire3", "meals_questionnaire4",
            "final@choose_swish")
        // The domain is set after the activity is built but before any answer, so the picks below
        // run with the Meals domain in place.
        DomainOptions.selectedDomain = DomainOptions.Meals
        pick(2, "pa_questionnaire2")
        pick(0)
        pick(2)
        // The activity level's pick at index 2 is sent as id 3. The two picks on the next screen,
        // indexes 0 and 2, are sent as places [1,3].
        next("meals_questionnaire1")
        val activity = Backend.received("/user/personal-info/set-physical-activity-questionnaire-calc-plans").last().getJSONObject("physical_activity_questionnaires")
        assertEquals(3, activity.getInt("physical_activity_level_id"))
        assertEquals("[1,3]", activity.get("physical_activity_places").toString())
        pick(1, "meals_questionnaire2")
        pick(0)
        next("meals_questionnaire3")
        pick(2, "meals_questionnaire4")
        pick(0, "final@choose_swish")
        // These questionnaire screens have no list_data, so the ids asserted below come from the
        // options the app itself offers.
        val meals = Backend.received("/user/personal-info/set-meals-questionnaire").last().getJSONObject("meals_questionnaires")
        assertEquals(2, meals.getInt("meals_focus_choice_id"))
        assertEquals(4, meals.getInt("meals_challenge_id"))
        assertEquals(1, meals.getInt("meals_tempt_location_id"))
        assertEquals("[1]", meals.get("meals_diet_restriction").toString())
    }

    @Test
    fun theMedicationScreensSendTheDoseAndTheSchedule() {
        walk("medication@taking_time", "medication@dosage", "medication@start_time", "medication@summary")
        // the medication feature as the backend's features hand it over
        OpenFeaturesManager.getInstance().handleResponse(JSONObject().put("features", JSONArray().put(JSONObject().put("key", "MEDICATION_TRACKING")
            .put("data", JSONObject().put("available_medications", JSONArray().put(JSONObject().put("_id", 1).put("id", 2).put("available_units", JSONArray().put(1))
                .put("available_dosages", JSONObject().put("1", JSONArray().put(0.6).put(1.2)))))))))
        await("the medications") { EvvolorPreferences.getString("MEDICATION_FIRST_DATA", null) != null }
        screen().findViewById<TimePicker>(R.id.timePicker).apply { hour = 9; minute = 30 }
        next("medication@dosage")
        // Dosage picker index 1 is 1.2 in the feature's list. The profile must carry that value at
        // the end.
        screen().findViewById<NumberPicker>(R.id.picker).value = 1
        next("medication@start_time")
        next("medication@summary")
        // the dose opened again from the summary and left as it was
        screen().findViewById<View>(R.id.etDosage).performClick()
        await("the dose") { flow.also { shadowOf(Looper.getMainLooper()).idle() }.currentScreen.screenName == "medication@dosage" }
        next("medication@summary")
        next("transition5")
        assertEquals(1.2, Backend.received("/medication/medication-profiles/store").last().getJSONArray("items").getJSONObject(0).getDouble("dosage_amount"), 0.001)
        assertEquals("[\"09:30\"]", Backend.received("/medication/schedules/store").last().getJSONArray("items").getJSONObject(0).get("times").toString())
    }

    @Test
    fun aScheduleTheServerTurnsDownShowsAnErrorAndKeepsTheMedicationScreen() {
        walk("medication@taking_time")
        OpenFeaturesManager.getInstance().handleResponse(JSONObject().put("features", JSONArray().put(JSONObject().put("key", "MEDICATION_TRACKING")
            .put("data", JSONObject().put("available_medications", JSONArray().put(JSONObject().put("_id", 1).put("id", 2).put("available_units", JSONArray().put(1))
                .put("available_dosages", JSONObject().put("1", JSONArray().put(0.6).put(1.2)))))))))
        await("the medications") { EvvolorPreferences.getString("MEDICATION_FIRST_DATA", null) != null }
        // Every schedule store now answers with error 7001. The finally block puts the medication
        // routes back even if an assertion fails.
        Backend.route("/medication/schedules/store") { backend.error(7001) }
        try {
            screen().findViewById<View>(R.id.confirmBtn).performClick()
            await("the error dialog") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.dialog_body) != null } == true }
            // After the failed schedule, the flow must still be on the screen that sent it.
            assertEquals("medication@taking_time", flow.currentScreen.screenName)
        } finally {
            backend.medicationRoutes()
        }
    }

    @Test
    fun aMealGoalThatCannotBeFetchedIsAskedForAgainWhenTheErrorIsClosed() {
        walk("transition1", "final@analyzing")
        DomainOptions.selectedDomain = DomainOptions.Meals
        val asked = AtomicInteger()
        // Every goal request is counted and answered with an error, so the test can tell a
        // user-triggered retry from one the app makes by itself.
        Backend.route("/user/meals/get-user-goal") { asked.incrementAndGet(); backend.error(7001) }
        try {
            next("final@analyzing")
            val errors = { ShadowDialog.getShownDialogs().filter { it is ErrorDialog && it.isShowing } }
            await("the error dialog") { errors().isNotEmpty() }
            // a second for any request that the app would make by itself
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            assertEquals(1, errors().size)
            assertEquals(1, asked.get())
            errors().single().findViewById<View>(R.id.primaryButton).performClick()
            await("the goal asked for again") { asked.get() == 2 }
        } finally {
            backend.mealsRoutes()
        }
    }

    @Test
    fun aMealGoalWhoseIconThisVersionLacksIsLeftOutAndTheChosenOneIsSent() {
        walk("transition1", "transition2", "final@choose_swish")
        DomainOptions.selectedDomain = DomainOptions.Meals
        // the goals that the meals questions' answer offered, the first with an icon this version has not
        EvvolorPreferences.edit().putString("MEALS_SWISH_OPTIONS", JSONObject().put("data_array", JSONArray()
            .put(JSONObject().put("id", 1).put("meal_key", "Meals_nuts").put("icon", "Meals_nuts"))
            .put(JSONObject().put("id", 2).put("meal_key", "Meals_vegetables").put("icon", "Meals_vegetables"))
            .put(JSONObject().put("id", 3).put("meal_key", "Meals_fruit").put("icon", "Meals_fruit"))).toString()).commit()
        next("transition2")
        // the meals domain's picture above the transition's title
        assertNotNull(screen().findViewById<ImageView>(R.id.transitionImage).drawable)
        next("final@choose_swish")
        // The first of the three goals is left out, so the list holds ids 2 and 3. The pick at
        // index 1 therefore sends meal_goal_id "3".
        pick(1, "transition5")
        assertEquals("3", Backend.received("/user/meals/set-user-goal").last().getString("meal_goal_id"))
    }

    @Test
    fun theChosenActivityPlanIsSentAndShownAsTheFinalGoal() {
        walk("pa_questionnaire1", "final@choose_swish", "final@goal_display")
        DomainOptions.selectedDomain = DomainOptions.Activity
        pick(1, "final@choose_swish")
        // The plan pick at index 1 is sent as "medium".
        pick(1, "final@goal_display")
        assertEquals("medium", Backend.received("/user/personal-info/set-user-plan").last().getString("chosen_user_plan"))
        // The goal text is filled in after the screen appears, so its ending is waited for rather
        // than read once.
        await("the plan's goal") { screen().findViewById<TextView>(R.id.innerTitleText).text.toString().endsWith("min\na week") }
        next("transition5")
    }

    @Test
    fun theWaistAndWeightGoalPickersSendTheirValues() {
        walk("personal_measurements@circumference", "weight_set_goal1", "weight_goal@goal_display")
        screen().findViewById<EvvolorPicker>(R.id.pickerInteger).value = 90
        next("weight_set_goal1")
        await("the waist") { Backend.received("/user/circumference/save").isNotEmpty() }
        // The waist value 90 from the first screen is read from the first entry of the
        // circumferences array.
        assertEquals(90, Backend.received("/user/circumference/save").last().getJSONArray("circumferences").getJSONObject(0).getInt("circumference"))
        screen().findViewById<EvvolorPicker>(R.id.pickerInteger).value = 75
        screen().findViewById<EvvolorPicker>(R.id.pickerDecimal).value = 5
        next("weight_goal@goal_display")
        // The integer wheel gives 75 and the decimal wheel gives 5, so the sent goal is 75.5.
        assertEquals(75.5f, Backend.received("/user/weight/set-user-goal").last().getString("weight_goal").toFloat())
        next("transition5")
    }
}
