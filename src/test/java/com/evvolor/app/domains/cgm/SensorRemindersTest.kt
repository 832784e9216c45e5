/*
 * Drives the CGM sensor reminders under Robolectric against a faked backend. openTheSensorPage
 * seeds one sensor, started four days ago and ending in ten, plus three reminder defaults
 * delivered inside the login profile's open_features, then waits until the CGM model and the saved
 * reminder list are both filled. The first test reads the reminder rows from
 * SensorsDomainViewModel and from the page that shows them. The second walks
 * SensorsReminderViewModel through its Day, Time and Summary stages, then checks the schedule the
 * backend holds and the saved list. Every date is built with inDays from the run day, so the
 * expectations move with the clock.
 */
package com.evvolor.app.domains.cgm

import android.provider.Settings
import android.os.Looper
import android.view.View
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.ManageFragments
import com.evvolor.app.hp.HomePageActivity
import org.robolectric.Robolectric
import backend.Backend
import backend.cgmSchedules
import backend.cgmSensors
import com.evvolor.app.domains.cgm.library.CgmFeatureInstance
import com.evvolor.app.domains.cgm.models.CgmFlowStages
import com.evvolor.app.domains.cgm.models.SensorReminderModel
import com.evvolor.app.domains.cgm.models.SensorReminderStatusType
import com.evvolor.app.domains.cgm.models.SensorReminderType.ReminderType
import com.evvolor.app.domains.cgm.repository.SavedSensorRemindersList
import com.evvolor.app.domains.cgm.viewModel.SensorsDomainViewModel
import com.evvolor.app.domains.cgm.viewModel.SensorsReminderViewModel
import com.evvolor.app.domains.cgm.views.reportFlows.replacement.CGMReplacementDayFragment.SensorReplacementReminderDay
import com.evvolor.await
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.useBackend
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SensorRemindersTest {
    /**
     * Date part only, so expectations compare against the first ten characters of the stored
     * date-times.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    /**
     * A positive count moves forward from today and a negative one moves back: inDays(0) is today
     * and inDays(-4) is four days ago.
     */
    private fun inDays(days: Int) = day.format(Calendar.getInstance().apply { add(Calendar.DATE, days) }.time)

    /**
     * Builds one entry of notifications_defaults. Each entry starts disabled, with no delay and no
     * offset from sensor start, so only the id, time, frequency and days before sensor end vary.
     */
    private fun default(id: Int, time: String, frequency: String, daysBefore: Int = 0) = JSONObject().put("id", id).put("enabled", false)
        .put("delay_mins", 0).put("time", time).put("frequency", frequency).put("days_before_sensor_end", daysBefore).put("days_after_sensor_start", 0)

    /** The CGM feature opens at login with the reminder defaults, and the page's data arrives. */
    private fun openTheSensorPage() {
        useBackend()
        // Sets the system time format to 24-hour, the form in which the expected times "22:00" and
        // "08:30" are written.
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, "24")
        // Sensor "1" started four days ago and ends ten days from now, which the first test
        // expects as daysLeft 10.
        cgmSensors["1"] = JSONObject().put("cgm_id", 1).put("key", "0807060504030201").put("start_date", inDays(-4)).put("end_date", inDays(10))
        // Id 6 is the replacement default, due one day before sensor end at 09:00. Ids 1 and 5 are
        // the daily 07:00 and 22:00 defaults that fold into one row.
        val defaults = JSONArray().put(default(6, "09:00", "RELATIVE_TO_SENSOR_END", daysBefore = 1))
            .put(default(1, "07:00", "DAILY")).put(default(5, "22:00", "DAILY"))
        // The defaults are put in as a JSON string, not an array, inside the CGM feature's data.
        val cgm = JSONObject().put("key", "CGM").put("data", JSONObject().put("notifications_defaults", defaults.toString()))
        logIn(profile = JSONObject().put("open_features", JSONObject().put("version", 2).put("content_type", 1)
            .put("languages", JSONObject().put("English", 2)).put("features", JSONArray().put(cgm))))
        // Both conditions must hold: the model gives the sensor status and the saved list gives
        // the reminders the view model reads.
        await("the sensor and the saved reminders") { CgmFeatureInstance.cgmModel != null && SavedSensorRemindersList.isNotEmpty() }
    }

    @Test
    fun thePageListsTheDefaultRemindersAndTheSensorsDaysLeft() {
        openTheSensorPage()
        // The sensor runs from four days ago to ten days ahead, so it is still VALID.
        assertEquals(SensorReminderStatusType.VALID, CgmFeatureInstance.cgmModel!!.sensorStatus)
        assertEquals(10, CgmFeatureInstance.cgmModel!!.daysLeft)

        // Observing keeps the LiveData active, so its value is produced and can be awaited.
        val reminders = SensorsDomainViewModel().reminders.apply { observeForever { } }
        await("the reminders") { reminders.value != null }
        // the morning and night defaults fold into one row; the saved list's fallback comes in too
        assertEquals(listOf(ReminderType.Replacement, ReminderType.Morning_night, ReminderType.Post_Activity), reminders.value!!.map { it.type })
        val replacement = reminders.value!!.first()
        // The sensor ends at inDays(10) and the default fires one day before that, which gives
        // inDays(9).
        assertEquals(inDays(9), replacement.date.take(10))
        // Row 1 is the folded morning and night row. Its second time comes from the 22:00 default,
        // and the 07:00 default is its first time.
        assertEquals("22:00", reminders.value!![1].secondTime)

        // The page, opened as the More menu does, lists the sensor reminders and the glucose moments apart (Post_Activity in neither)
        val page = CgmDomainFragment()
        object : ManageFragments {}.addFragment(Robolectric.buildActivity(HomePageActivity::class.java).setup().get(), page)
        // Runs the pending main-looper work, so the fragment is added and its view exists before
        // it is searched.
        shadowOf(Looper.getMainLooper()).idle()
        // Finds a section by id, then the RecyclerView inside it. The result is null until that
        // list has an adapter.
        fun rows(list: Int) = page.requireView().findViewById<View>(list).findViewById<RecyclerView>(R.id.layoutExposedRv_rv).adapter?.itemCount
        await("the page's reminders") { rows(R.id.domainSensors_sensor_lifecycle) == 1 }
        assertEquals(1, rows(R.id.domainSensors_check_my_glucose))
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.domainSensors_sensor_reminder).visibility)
    }

    @Test
    fun theReplacementReminderIsSetDayByDayAndSaved() {
        openTheSensorPage()
        val reminder = SensorsDomainViewModel().reminders.apply { observeForever { } }
        await("the reminders") { reminder.value != null }
        val flow = SensorsReminderViewModel()
        // Starting from the replacement row puts the flow on its Day stage.
        flow.setCurrentItem(reminder.value!!.first { it.type == ReminderType.Replacement }, null)
        assertEquals(CgmFlowStages.Day, flow.currentStage.value)
        // Sets two days before sensor end, in place of the default's one day.
        flow.setDay(SensorReplacementReminderDay.TWO)
        flow.goToNextStage()
        assertEquals(CgmFlowStages.Time, flow.currentStage.value)
        flow.setTime("08:30", false)
        flow.goToNextStage()
        assertEquals(CgmFlowStages.Summary, flow.currentStage.value)
        flow.enable()
        // Observing makes the save request run, and its status is then polled until SUCCESS.
        val sent = flow.sendDataToServer().apply { observeForever { } }
        await("the schedule to be saved") { sent.value?.status == Status.SUCCESS }

        // The backend keeps schedules per sensor, here sensor "1"; the first entry is the one just
        // sent.
        val held = cgmSchedules.getValue("1").getJSONObject(0)
        // Notification type 6 matches the id of the replacement default.
        assertEquals(6, held.getInt("notification_type_id"))
        // days_from_target carries the chosen day TWO as 2.
        assertEquals(2, held.getInt("days_from_target"))
        assertEquals(true, held.getBoolean("enabled"))
        val saved = SavedSensorRemindersList.single { it.type == ReminderType.Replacement }
        // The end at inDays(10) less two days gives inDays(8), one day earlier than the default's
        // inDays(9).
        assertEquals(listOf(inDays(8), "08:30", true), listOf(saved.date.take(10), saved.time, saved.enabled))
        assertEquals(SensorReplacementReminderDay.TWO, saved.day)
        assertEquals(SensorReminderModel.SensorReplacementFrequency.RELATIVE, saved.frequency)
        // Exactly one request to the schedules endpoint carried a schedules body.
        assertEquals(1, Backend.received("/api/cgm-domain/notification-schedules").count { it.has("schedules") })
    }
}
