/*
 * Exercises the one-time notification scheduler end to end under Robolectric. A backend
 * configuration defines a wake-up reminder 30 minutes before wake-up, and the scheduler worker
 * turns seven stored daily wake-up times into stored pending alarms and AlarmManager alarms.
 * Firing the next alarm must post exactly one notification. The helper's order matters: the
 * configuration is fetched and the wake-up rows are inserted before the worker runs. Further tests
 * simulate a reboot, which must set the stored alarms again, and a logout, after which alarms are
 * cancelled and nothing stays stored.
 */
package com.evvolor.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.workDataOf
import backend.notificationsConfiguration
import com.evvolor.activityrecognition.pilgrim.runEnqueued
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.settings.finished
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.UserEvvolor
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.notifications.db.NotificationsDatabase
import com.evvolor.notifications.worker.NotificationsSchedulerWorker
import com.evvolor.runWorker
import com.evvolor.useBackend
import com.evvolor.wakeuptimes.db.WakeUpDB
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NotificationsSchedulerTest {

    /** The scheduler worker run for a user who wakes at 07:00 every day, with the wake-up reminder configured half an hour before. */
    private fun scheduleWakeUpReminders() {
        useBackend()
        logIn()
        // The offset of -30 relative to the wakeup feature is what puts each alarm at 06:30 for a
        // 07:00 wake-up.
        val wakeUp = JSONObject().put("offset", -30).put("related_to_feature", "wakeup")
            .put("content", JSONObject().put("header_key", "Wake_up_header").put("body_key", "Wake_up_body").put("random", false))
        notificationsConfiguration = JSONObject().put("one_time", JSONObject().put("wake_up", JSONObject().put("schedule", JSONArray().put(wakeUp))))
        // An empty observer makes the returned LiveData active, and the test then polls its value
        // until it is true.
        val configured = ClientSideNotificationsManager.requestConfiguration()
        configured.observeForever { }
        await("the configuration") { configured.value == true }

        // the program starts on a Sunday ahead; the user wakes at 07:00 every day
        val start = Calendar.getInstance().apply { add(Calendar.DATE, 8 - get(Calendar.DAY_OF_WEEK)) }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so adding 8 minus it always lands on the next
        // Sunday: on a Wednesday (4) four days are added, and on a Sunday (1) seven.
        UserEvvolor.getInstance().startDate = Utils.dateFormatterServer.format(start.time)
        background {
            val db = WakeUpDB.getInstance().openHelper.writableDatabase
            // Seven rows, one per day number 1 to 7 bound to the first two columns, each with
            // 07:00 and 22:30, so every day of the week wakes at the same time.
            for (day in 1..7) db.execSQL("INSERT INTO wake_up_times VALUES (?, ?, '2024-05-01', '07:00', '22:30')", arrayOf<Any>(day, day))
        }
        // Makes the shadow's canScheduleExactAlarms answer true before the worker runs.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)

        // The schedule_type input selects the one_time section of the configuration set above.
        runWorker(NotificationsSchedulerWorker::class.java, workDataOf("schedule_type" to "one_time"))
    }

    /**
     * This is a getter, so each read returns the alarm service of the current test's application.
     */
    private val alarmManager get() = RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /** Fires the next alarm and waits for its notification. */
    private fun theNextAlarmShowsItsNotification() {
        // Sends the earliest scheduled alarm's PendingIntent directly, as the system would when it
        // fires. Both non-null assertions expect at least one scheduled alarm with an operation.
        shadowOf(alarmManager).peekNextScheduledAlarm()!!.operation!!.send()
        val shown = { shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications }
        // The main looper is idled on each poll so that work posted to it runs, and exactly one
        // shown notification is expected.
        await("the wake-up notification") { shadowOf(Looper.getMainLooper()).idle(); shown().size == 1 }
    }

    @Test
    fun theSchedulerWorkerSetsAnAlarmHalfAnHourBeforeEachWakeUpTimeWhichShowsItsNotification() {
        scheduleWakeUpReminders()
        val alarms = background { NotificationsDatabase.getInstance().pendingAlarms().getPendingAlarmsByType("one_time") }
        // One stored one_time alarm is expected for each of the seven wake-up days.
        assertEquals(7, alarms.size)
        val at = Calendar.getInstance().apply { timeInMillis = alarms.first().scheduleTime }
        // 07:00 minus the 30-minute offset gives 06:30.
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, at.get(Calendar.MINUTE))
        // Each stored alarm is also registered with AlarmManager.
        assertEquals(7, shadowOf(alarmManager).scheduledAlarms.size)
        theNextAlarmShowsItsNotification()
    }

    /** The phone restarts: its alarms and their pending intents are gone, the stored reminders stay and are set again. */
    private fun reboot() {
        // The list is copied with toList before cancelling, since each cancel changes the shadow's
        // list of scheduled alarms.
        shadowOf(alarmManager).scheduledAlarms.toList().forEach { alarmManager.cancel(it.operation!!); it.operation!!.cancel() }
        // The boot broadcast is delivered by idling the main looper. The reschedule worker is then
        // run by class name through runEnqueued.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        runEnqueued("com.evvolor.notifications.worker.RescheduleNotificationsWorker")
    }

    @Test
    fun afterABootTheStoredRemindersAreSetAgainAndFire() {
        scheduleWakeUpReminders()
        reboot()
        // The reboot must set all seven alarms again from the stored rows.
        assertEquals(7, shadowOf(alarmManager).scheduledAlarms.size)
        theNextAlarmShowsItsNotification()
    }

    @Test
    fun afterLogOutNoReminderOfTheUserIsSetNorSetAgainAtTheNextBoot() {
        scheduleWakeUpReminders()
        // Setting up HomePageActivity gives the activity's own logout manager, and signOut is
        // called with isForced false.
        val manager = Robolectric.buildActivity(HomePageActivity::class.java).setup().get().logoutManager
        manager.signOut("logoutFromSettings", isForced = false)
        assertEquals(Status.SUCCESS, manager.finished())
        // Android drops an alarm whose pending intent is cancelled; Robolectric keeps it listed
        assertTrue(shadowOf(alarmManager).scheduledAlarms.all { shadowOf(it.operation!!).isCanceled })

        reboot()
        assertEquals(0, shadowOf(alarmManager).scheduledAlarms.size)
        // Besides the cancelled alarms, the logout must have removed every stored pending alarm,
        // which is why the reboot above sets nothing.
        assertEquals(0, background { NotificationsDatabase.getInstance().pendingAlarms().getPendingAlarms() }.size)
    }
}
