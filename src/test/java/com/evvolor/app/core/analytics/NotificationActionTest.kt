/*
 * Tests the Take action on medication reminder notifications. A helper logs in, loads the
 * notification configuration and fires one display broadcast per reminder time. Each test then
 * sends the action's PendingIntent, runs the queued MedicationReportWorker and inspects the report
 * the backend received. The first test also checks that the notification is cleared and that the
 * dose is stored with the server's id. The second checks that when two reminders are shown, acting
 * on the lower-id one reports the 09:00 dose.
 */
package com.evvolor.app.core.analytics

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import backend.Backend
import backend.notificationsConfiguration
import com.evvolor.activityrecognition.pilgrim.runEnqueued
import com.evvolor.await
import com.evvolor.background
import com.evvolor.logIn
import com.evvolor.medication.db.MedicationsDatabase
import com.evvolor.medication.models.MedicationMeasurement.Status
import com.evvolor.notifications.ClientSideNotificationsManager
import com.evvolor.notifications.broadcast.NotificationDisplayBroadcastReceiver
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationActionTest {

    @Test
    fun takeOnAMedicationReminderReportsTheDoseAndClearsTheReminder() {
        val app = RuntimeEnvironment.getApplication()
        // the reminder's alarm fires
        loggedInWithMedicationReminders("2024-05-01", "09:00")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Only one notification may be posted, and its first action is expected to be Take.
        val take = notifications.allNotifications.single().actions.first()
        assertEquals("Take", take.title)

        // Sends the action as the system would on a tap. Idling the main looper then runs the
        // receiver.
        take.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.isEmpty())
        // The action queues the report as work instead of sending it, so the worker is run here
        // directly.
        runEnqueued("com.evvolor.medication.worker.MedicationReportWorker")
        await("the report") { Backend.received("/medication/medication-reports/store").isNotEmpty() }
        val sent = Backend.received("/medication/medication-reports/store").single().getJSONArray("items").getJSONObject(0)
        assertEquals(Status.Taken.ordinal, sent.getInt("status_id"))
        // The medication id is the 2 set in the reminder.
        assertEquals(2, sent.getInt("medication_id"))
        assertEquals(2, sent.getInt("source_id"))
        // the dose is kept with the id the server gave it
        val stored = { background { MedicationsDatabase.getInstance().medications().getMedicationMeasurement(2, "09:00", "2024-05-01") } }
        // serverId is filled in only after the backend has answered.
        await("the server id stored") { stored()?.serverId != null }
        assertEquals(Status.Taken.ordinal, stored()!!.status)
    }

    @Test
    fun takeOnTheFirstOfTwoMedicationRemindersReportsTheFirstDose() {
        val app = RuntimeEnvironment.getApplication()
        // the morning and the evening reminders are both shown
        loggedInWithMedicationReminders("2024-05-02", "09:00", "21:00")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(2, notifications.allNotifications.size)

        // the morning one, posted first
        app.getSystemService(NotificationManager::class.java).activeNotifications.minBy { it.id }.notification.actions.first().actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        runEnqueued("com.evvolor.medication.worker.MedicationReportWorker")
        await("the report") { Backend.received("/medication/medication-reports/store").isNotEmpty() }
        val sent = Backend.received("/medication/medication-reports/store").single().getJSONArray("items").getJSONObject(0)
        assertEquals("09:00", sent.getString("time"))
        assertEquals(Status.Taken.ordinal, sent.getInt("status_id"))
    }

    /** Logged in with the notifications configured, the alarms of medication 2's reminders for the day fire at the times, one after another. */
    private fun loggedInWithMedicationReminders(reportedFor: String, vararg times: String) {
        val app = RuntimeEnvironment.getApplication()
        useBackend()
        logIn()
        // Only the daily medication entry is configured, with an empty schedule; the reminders
        // come from the broadcasts below.
        notificationsConfiguration = JSONObject().put("daily", JSONObject().put("medication", JSONObject().put("schedule", JSONArray())))
        val configured = ClientSideNotificationsManager.requestConfiguration()
        // observeForever keeps the LiveData active while the test polls its value.
        configured.observeForever { }
        await("the configuration") { configured.value == true }
        for (time in times) {
            // Each reminder's schedule_time is set to now. The reported_for date and the time
            // identify which dose is reported.
            val reminder = JSONObject().put("name", "medication").put("notification_type", "medication").put("schedule_time", System.currentTimeMillis())
                .put("medication_id", 2).put("reported_for", reportedFor).put("tier_id", 2).put("time", time)
                .put("content", JSONObject().put("header_key", "Med_header").put("body_key", "Med_body").put("random", false))
            // Each broadcast carries a schedule of one reminder as a JSON array string. The main
            // looper is drained after each one so the reminders post in order.
            app.sendBroadcast(Intent(app, NotificationDisplayBroadcastReceiver::class.java).putExtra("schedules", JSONArray().put(reminder).toString()))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
