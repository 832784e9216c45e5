/*
 * Delivers medication, meal and dosage pushes and taps their notification actions by sending each
 * action's PendingIntent. It then checks the outcome: a 15-minute alarm for Snooze, backend
 * reports for Take, Skip and Yes, a dismissal save for a meal's Skip, and an app launch for the
 * dosage button. Tests that expect a report run the enqueued worker by class name, then await the
 * request the backend received. tap() and mealPush() are the shared steps.
 */
package com.evvolor.app.firebase.notifications

import android.app.AlarmManager
import android.app.Notification
import android.content.Context
import android.os.Looper
import backend.Backend
import com.evvolor.app.SplashActivity
import com.evvolor.activityrecognition.pilgrim.runEnqueued
import com.evvolor.app.services.DOSE
import com.evvolor.app.services.deliver
import com.evvolor.app.services.pushOf
import com.evvolor.app.services.runSmartClientWork
import com.evvolor.app.services.shown
import com.evvolor.await
import com.evvolor.background
import com.evvolor.logIn
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.medication.models.MedicationMeasurement.Status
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
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class PushActionsTest {

    /**
     * single() fails unless exactly one notification is shown. The action is matched by title, and
     * idling the main looper runs the broadcast the PendingIntent sends.
     */
    private fun tap(action: String) {
        shown().single().actions.first { it.title == action }.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun mealPush() {
        // The meal is stored first, with server_id 11 (the same id the push's MEAL tag carries)
        // and 13:00 as its time, which a later test expects back.
        background { MealsDatabase.getInstance().mealsDao.insertMeals(listOf(Meal(serverId = 11, reportedFor = "2024-05-01 13:00:00", type = 1))) }
        val meal = JSONObject().put("server_id", 11).put("meal_type", 1).put("options", JSONArray().put("take").put("edit").put("dismiss"))
        // Push id 12 is the notification id the Skip test looks for in the dismissal save.
        deliver(pushOf(12, "action" to "com.evvolor.SMART_CLIENT_NOTIFICATION", "title" to "Lunch", "body" to "Did you have lunch?",
            "additional_functionality" to JSONObject().put("group_name", "Meals").put("sc_tags", JSONObject().put("MEAL", meal)).toString()))
        // Smart-client pushes show only after this work has decided them.
        runSmartClientWork()
    }

    @Test
    fun snoozeShowsTheNotificationAgainAQuarterOfAnHourLater() {
        useBackend()
        logIn()
        // Exact-alarm scheduling is allowed for this test.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        deliver(pushOf(7, "sc_tags" to "MED", "MEDICATIONS_DATA" to DOSE))

        tap("Snooze")
        assertTrue(shown().isEmpty())
        val alarm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()!!
        // The alarm must fall 15 × 60 000 = 900 000 ms after now, with 5 000 ms slack for the time
        // the steps take.
        assertEquals(15 * 60_000.0, (alarm.triggerAtTime - System.currentTimeMillis()).toDouble(), 5_000.0)

        // Sending the alarm's PendingIntent by hand replaces waiting; the notification returns
        // with all three actions.
        alarm.operation!!.send()
        await("the notification again") { shadowOf(Looper.getMainLooper()).idle(); shown().size == 1 }
        assertEquals(listOf("Take", "Skip", "Snooze"), shown().single().actions.map { it.title.toString() })
    }

    @Test
    fun takeReportsTheDose() {
        useBackend()
        logIn()
        deliver(pushOf(7, "sc_tags" to "MED", "MEDICATIONS_DATA" to DOSE))

        tap("Take")
        assertTrue(shown().isEmpty())
        // The report is queued as work; running that worker by class name is what makes the POST
        // reach the backend.
        runEnqueued("com.evvolor.medication.worker.MedicationReportWorker")
        await("the report") { Backend.received("/medication/medication-reports/store").isNotEmpty() }
        val sent = Backend.received("/medication/medication-reports/store").single().getJSONArray("items").getJSONObject(0)
        // The server status is the enum ordinal.
        assertEquals(Status.Taken.ordinal, sent.getInt("status_id"))
    }

    @Test
    fun skipOnTheOlderOfTwoMedicationPushesReportsTheSkip() {
        useBackend()
        logIn()
        // The two pushes differ only in time and title, so the reported time shows which push the
        // Skip came from.
        val dose = { time: String -> """[{"medication_id":3,"reported_for":"2024-05-02","tier_id":2,"time":"$time"}]""" }
        deliver(pushOf(7, "sc_tags" to "MED", "MEDICATIONS_DATA" to dose("08:00"), "title" to "Morning dose"))
        deliver(pushOf(8, "sc_tags" to "MED", "MEDICATIONS_DATA" to dose("20:00"), "title" to "Evening dose"))

        // The action is picked on the notification titled Morning dose; a reported time of 08:00
        // shows that the older push's own data was used, not the newer one's.
        shown().single { it.extras.getString(Notification.EXTRA_TITLE) == "Morning dose" }.actions.first { it.title == "Skip" }.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        runEnqueued("com.evvolor.medication.worker.MedicationReportWorker")
        await("the report") { Backend.received("/medication/medication-reports/store").isNotEmpty() }
        val sent = Backend.received("/medication/medication-reports/store").single().getJSONArray("items").getJSONObject(0)
        assertEquals(Status.Skipped.ordinal, sent.getInt("status_id"))
        assertEquals("08:00", sent.getString("time"))
    }

    @Test
    fun yesOnAMealNotificationReportsTheMeal() {
        useBackend()
        logIn()
        mealPush()
        // The MEAL options take, edit and dismiss appear as Yes, Edit Meal and Skip.
        assertEquals(listOf("Yes", "Edit Meal", "Skip"), shown().single().actions.map { it.title.toString() })

        tap("Yes")
        // The $ gives ReportMeal's binary name as a nested class of MealWorker.
        runEnqueued("com.evvolor.app.firebase.notifications.smartClient.workers.MealWorker\$ReportMeal")
        await("the meal") { Backend.received("/meals_reporting/set-meals").isNotEmpty() }
        assertEquals(11, Backend.received("/meals_reporting/set-meals").last().getJSONArray("meals").getJSONObject(0).getInt("server_id"))
    }

    @Test
    fun skipOnAMealNotificationReportsItDismissed() {
        useBackend()
        logIn()
        mealPush()
        tap("Skip")
        // Waits for a save whose notifications list has id 12 with status 5; after that, no meal
        // report may have been sent.
        await("the dismissal") { Backend.received("/user/app/notifications/save").any { sent ->
            (0 until sent.getJSONArray("notifications").length()).any { sent.getJSONArray("notifications").getJSONObject(it).let { n -> n.getInt("id") == 12 && n.getInt("status") == 5 } }
        } }
        assertTrue(Backend.received("/meals_reporting/set-meals").isEmpty())
    }

    @Test
    fun yesOnAMealNotificationReportsItAtItsPlannedTime() {
        useBackend()
        logIn()
        mealPush()
        tap("Yes")
        runEnqueued("com.evvolor.app.firebase.notifications.smartClient.workers.MealWorker\$ReportMeal")
        await("the meal") { Backend.received("/meals_reporting/set-meals").isNotEmpty() }
        val sent = Backend.received("/meals_reporting/set-meals").last().getJSONArray("meals").getJSONObject(0)
        // Characters 11 to 16 of a value shaped like "2024-05-01 13:00:00" are "13:00".
        assertEquals("13:00", sent.getString("reported_for").substring(11, 16))
    }

    @Test
    fun twoSnoozedRemindersBothComeBack() {
        useBackend()
        logIn()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        deliver(pushOf(7, "sc_tags" to "MED", "MEDICATIONS_DATA" to DOSE, "title" to "Morning dose"))
        deliver(pushOf(8, "sc_tags" to "MED", "MEDICATIONS_DATA" to DOSE, "title" to "Evening dose"))
        // Snoozes each shown reminder before any alarm fires.
        shown().forEach { it.actions.first { action -> action.title == "Snooze" }.actionIntent.send() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shown().isEmpty())

        // Every scheduled alarm is fired, so both reminders must come back, not only the last one
        // set.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.forEach { it.operation!!.send() }
        await("both notifications again") { shadowOf(Looper.getMainLooper()).idle(); shown().size == 2 }
    }

    @Test
    fun theDosageButtonOnTheOlderOfTwoDosageRemindersOpensTheApp() {
        useBackend()
        logIn()
        deliver(pushOf(7, "sc_tags" to "PAH_PROMS", "title" to "Morning dose"))
        deliver(pushOf(8, "sc_tags" to "PAH_PROMS", "title" to "Evening dose"))

        // The first action of a PAH_PROMS notification is the dosage button; its intent is
        // expected to launch SplashActivity.
        shown().single { it.extras.getString(Notification.EXTRA_TITLE) == "Morning dose" }.actions.first().actionIntent.send()
        assertEquals(SplashActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
