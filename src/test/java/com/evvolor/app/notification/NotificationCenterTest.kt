/*
 * Covers the notification center's view model and requests against the test backend. The tests
 * check a meals history entry placed before login, listed under today's header, and an unread
 * notification stored locally that markAllAsRead clears. They also check the bodies of the
 * get-history and like requests. now is the current time in seconds, taken when each test instance
 * is built.
 */
package com.evvolor.app.notification

import backend.Backend
import backend.notificationsData
import com.evvolor.app.notification.model.HeaderData
import com.evvolor.app.notification.model.NotificationData
import com.evvolor.app.notification.model.NotificationViewModel
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.Utils
import com.evvolor.logIn
import com.evvolor.notifications.api.NotificationRequest
import com.evvolor.notifications.db.NotificationsDatabase
import com.evvolor.notifications.model.NotificationDomain
import com.evvolor.notifications.model.ReceivedNotification
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NotificationCenterTest {

    /**
     * Kept in seconds, the same unit as the date values given to notifications.
     */
    private val now = System.currentTimeMillis() / 1000

    @Test
    fun theHistoryFetchedAtLoginIsListedUnderItsDay() {
        // three hours back is still today only from 03:00 on: the phone is where it is now the afternoon (its date formats follow, as on a zone change)
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - LocalTime.now(ZoneOffset.UTC).hour)))
        // The app's date formats are refreshed after the default zone changes.
        Utils.updateTimeZoneDateFormat()
        useBackend()
        val lunch = JSONObject().put("id", 5).put("date", now - 3 * 3600).put("title", "Lunch").put("message", "Log your lunch")
            .put("like", "IGNORE").put("isRead", false).put("show_to_user", true)
        // The history is placed on the backend before logIn runs.
        notificationsData("ann@example.com").put("history", JSONObject().put("meals", JSONObject().put("data", JSONArray().put(lunch))))
        logIn()

        val center = NotificationViewModel()
        center.uiAllNotification.observeForever { }
        // Two entries are expected: today's header and the lunch item.
        await("the history") { center.uiAllNotification.value?.size == 2 }
        val (header, item) = center.uiAllNotification.value!!
        assertEquals(Dictionary.get("Notification_center_today_label"), (header as HeaderData).header)
        item as NotificationData
        assertEquals(NotificationDomain.MEALS, item.domainType)
        assertEquals("Log your lunch", item.body)
        // An entry 3 × 3600 seconds before now must read "3 hours ago".
        assertEquals("3 hours ago", item.time)
        assertTrue(item.isRead)
    }

    @Test
    fun aNewNotificationIsUnreadUntilAllAreMarkedRead() {
        useBackend()
        logIn()
        background {
            // Notification 8 is stored a minute before now, in the WEIGHT domain.
            NotificationsDatabase.getInstance().receivedNotifications()
                .addNotification(ReceivedNotification(8, now - 60, "Weight", "Time to weigh in", "IGNORE", NotificationDomain.WEIGHT.dbKey, false, true))
        }
        val center = NotificationViewModel()
        center.isNewNotification.observeForever { }
        // The notification stored in the database must make isNewNotification true.
        await("the unread notification") { center.isNewNotification.value == true }

        // markAllAsRead must turn isNewNotification back to false.
        center.markAllAsRead()
        await("all read") { center.isNewNotification.value == false }
    }

    @Test
    fun theHistoryOfATypeIsAskedForFromTheLastOneHeld() {
        useBackend()
        logIn()
        // Arguments 12 and "meals" must produce one request to /notification/get/meals whose last
        // field is 12.
        val request = NotificationRequest.GetHistory(12, "meals")
        // Each request is enqueued with its own defaultCallback.
        request.enqueue(request.defaultCallback)
        await("the meals history") { Backend.received("/notification/get/meals").isNotEmpty() }
        assertEquals(12, Backend.received("/notification/get/meals").single().getInt("last"))
    }

    @Test
    fun aLikeIsRecordedForItsNotification() {
        useBackend()
        logIn()
        val request = NotificationRequest.UpdateLike(5, "LIKE")
        request.enqueue(request.defaultCallback)
        // The backend keeps likes keyed by the notification id as a string, so id 5 is stored
        // under "5".
        await("the like") { notificationsData("ann@example.com").getJSONObject("likes").has("5") }
        assertEquals("LIKE", notificationsData("ann@example.com").getJSONObject("likes").getString("5"))
    }
}
