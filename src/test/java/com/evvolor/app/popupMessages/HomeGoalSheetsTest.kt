/*
 * Checks two bottom sheets the home page opens at start from the user's goal data. Each test fakes
 * the backend, seeds it, logs in and opens the home page through the shared helpers, and the pages
 * are closed after each test. The first gives a weight goal whose snooze target date has passed
 * and expects the reminder, the goal chooser after set-new-goal is tapped, and a new snooze date
 * sent. The second seeds five daily doses taken three hours after their scheduled time and expects
 * the intake-time sheet, whose confirm opens the time list.
 */
package com.evvolor.app.popupMessages

import android.view.View
import backend.Backend
import backend.weightGoals
import backend.medicationData
import androidx.lifecycle.ViewModelProvider
import com.evvolor.app.domains.medication.model.EditReportMedicationViewModel
import com.evvolor.app.domains.medication.ui.bottomsheet.UpdateMedIntakeTimeBottomSheet
import com.evvolor.app.util.TimeListBottomSheetFragment
import com.evvolor.core.utils.Utils
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationMeasurement
import com.evvolor.medication.models.ScheduleType
import org.json.JSONArray
import java.util.Date
import java.util.concurrent.TimeUnit
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.weight.goal.ChooseGoalFragment
import com.evvolor.app.domains.weight.goal.WeightGoalBottomSheet
import com.evvolor.await
import com.evvolor.background
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The goal sheets the home page opens when the user's goal data at login calls for them. */
@RunWith(RobolectricTestRunner::class)
class HomeGoalSheetsTest {
    @Before
    fun backend() { useBackend() }

    @After
    fun close() = closeHomes()

    @Test
    fun aWeightGoalSnoozePastItsDateRemindsOfTheGoalSnoozesItAgainAndOffersTheGoalChooser() {
        // The snooze target date lies in the past and no destination date is set, unlike the
        // failed-goal case, which is what calls for the reminder.
        weightGoals["1"] = JSONObject().put("weight_goal", 75.0).put("user_current_weight", 85.0).put("weekly_weight_goal", 0.5)
            .put("maintenance", false).put("enabled", true).put("snooze_target_date", "2024-01-01 00:00:00")
            .put("created_at", "2023-10-01 00:00:00").put("updated_at", "2023-10-01 00:00:00")
        logIn()
        val home = home()
        await("the reminder") { home.supportFragmentManager.findFragmentByTag("Weight Goal Success") != null }
        // The reminder and other weight sheets share the "Weight Goal Success" tag, so the popup
        // status is what shows this is the reminder.
        assertEquals(PopupStatus.weightGoalReminder, home.hpPopupMessageModel.getPopupStatus().value)
        val sheet = home.supportFragmentManager.findFragmentByTag("Weight Goal Success") as WeightGoalBottomSheet
        // The button sits in the fragment shown in the sheet's container, not in the sheet's own
        // view.
        sheet.childFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().findViewById<View>(R.id.setNewGoal).performClick()
        // idle runs inside the wait so each check sees the container after the looper has
        // processed the swap.
        await("the goal chooser") { idle(); sheet.childFragmentManager.findFragmentById(R.id.fragment_container) is ChooseGoalFragment }
        // any() accepts the goal update carrying snooze_date among any other goal updates sent.
        await("the new snooze date") { Backend.received("/user/weight/set-user-goal").any { it.has("snooze_date") } }
    }

    @Test
    fun fiveDosesTakenLongAfterTheirScheduledTimeOfferToMoveTheIntakeTime() {
        // days holds the five dates before today, newest first: index 0 is yesterday, index 4 five
        // days ago.
        val days = (1..5).map { Utils.dateFormatterServer.format(Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(it.toLong()))) }
        // Each report was scheduled for 09:00 but taken at 12:00 on its day, three hours late,
        // with Taken's ordinal as its status; the daily schedule lists all seven week days at
        // 09:00.
        medicationData("ann@example.com").put("reports", JSONArray(days.mapIndexed { i, day -> JSONObject().put("id", i + 1).put("medication_id", 2)
            .put("dosage_amount", 0.6).put("dosage_unit_id", 1).put("tier_id", 1).put("time", "09:00").put("reported_for", day)
            .put("taken_at", "$day 12:00:00").put("status_id", MedicationMeasurement.Status.Taken.ordinal) }))
            .put("schedule_updates", JSONArray().put(JSONObject().put("medication_type", 2).put("schedule_type", ScheduleType.Daily.value)
                .put("updated_at_local", "2024-05-01")
                .put("medication_schedule_input", JSONObject().put("week_days", JSONArray((1..7).toList())).put("times", JSONArray().put("09:00")))))
        // The listed medication has id 2, matching the reports' medication_id, and its only dose
        // 0.6 matches their dosage.
        val saxenda = JSONObject().put("_id", 1).put("id", 2).put("available_units", JSONArray().put(1))
            .put("available_dosages", JSONObject().put("1", JSONArray().put(0.6)))
        // The feature data both lists the medication and turns on
        // medication_schedule_edit_intake_time_enabled.
        logIn(profile = JSONObject().put("open_features", JSONObject().put("version", 2).put("content_type", 1).put("languages", JSONObject().put("English", 2))
            .put("features", JSONArray().put(JSONObject().put("key", "MEDICATION_TRACKING").put("data", JSONObject()
                .put("available_medications", JSONArray().put(saxenda)).put("medication_schedule_edit_intake_time_enabled", true))))))
        // days.last() is the oldest date and days.first() the newest, so the range covers all
        // five; the home page opens only once all five rows are stored.
        await("the reports") { background { MedicationsDatabase.getInstance().medications().getMedicationMeasurementsSync(days.last(), days.first()).size == 5 } }
        val home = home()
        await("the intake time sheet") { home.supportFragmentManager.findFragmentByTag("UpdateMedIntakeTimeBottomSheet") != null }
        val sheet = home.supportFragmentManager.findFragmentByTag("UpdateMedIntakeTimeBottomSheet") as UpdateMedIntakeTimeBottomSheet
        // the sheet's time picker starts at the schedule's time, which the sheet reads from the database
        await("the schedule") { ViewModelProvider(sheet)[EditReportMedicationViewModel::class.java].weekdays != null }
        // The confirm button is in the sheet's last child fragment.
        sheet.childFragmentManager.fragments.last().requireView().findViewById<View>(R.id.confirmBtn).performClick()
        idle()
        // The time list is added to the home page's fragment manager, not to the sheet's.
        assertTrue(home.supportFragmentManager.findFragmentByTag("TimeBottomSheetFragment") is TimeListBottomSheetFragment)
    }
}
