/*
 * Checks that queued notification reports are posted to the backend stub and that only the sent
 * ones leave the manager's pending map. The test logs in, queues two reports, sends, then inspects
 * the manager and the single request the backend recorded.
 */
package com.evvolor.notifications

import backend.Backend
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.notifications.api.NotificationToReport
import com.evvolor.notifications.api.NotificationsToReportManager
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsReportTest {

    @Test
    fun notificationsToReportAreSavedAndThenClearedOfThoseSent() {
        useBackend()
        logIn()
        val manager = NotificationsToReportManager.getInstance()
        // Two reports are queued: id 41 with status 2, and a default one whose key is 0. The
        // assertions below expect only 41 to be posted and the default one to stay pending.
        manager.add(NotificationToReport(41, 2, "2024-05-01 10:00:00", "")).add(NotificationToReport()).apply()
        manager.sendToServer()

        // Sending is asynchronous, so the test polls until id 41 leaves the map before it reads
        // the recorded request.
        await("the report") { 41 !in manager.notifications }
        assertEquals(setOf(0), manager.notifications.keys)
        val sent = Backend.received("/user/app/notifications/save").single().getJSONArray("notifications")
        assertEquals(1, sent.length())
        assertEquals(41, sent.getJSONObject(0).getInt("id"))
        assertEquals(2, sent.getJSONObject(0).getInt("status"))
    }
}
