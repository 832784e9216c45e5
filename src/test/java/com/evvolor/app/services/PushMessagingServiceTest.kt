/*
 * Tests how the app handles push messages and new push tokens, each against the local backend with
 * a logged-in user. Each test hands a message or token to the service, then runs whatever work the
 * service enqueued and checks the result: the shown notifications, the saved history row, the
 * backend's recorded calls or the shared preferences. Work runs only when a test calls
 * runEnqueued, so each test runs the worker by its class name before awaiting the backend call
 * that worker makes.
 */
package com.evvolor.app.services

import android.app.Notification
import backend.Backend
import backend.pushData
import com.evvolor.activityrecognition.pilgrim.runEnqueued
import com.evvolor.await
import com.evvolor.background
import com.evvolor.core.Core
import com.evvolor.logIn
import com.evvolor.notifications.db.NotificationsDatabase
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The medication entry a MED-tagged push carries as MEDICATIONS_DATA; it is what gives the
 * notification its dose actions.
 */
const val DOSE = """[{"medication_id":2,"reported_for":"2024-05-01","tier_id":2,"time":"09:00"}]"""

@RunWith(RobolectricTestRunner::class)
class PushMessagingServiceTest {

    @Test
    fun aPushIsShownWithItsActionsAndSavedToTheHistory() {
        useBackend()
        logIn()
        // Push 7 is tagged MED and carries DOSE, so it is shown with the Take, Skip and Snooze
        // actions and saved under id 7.
        deliver(pushOf(7, "sc_tags" to "MED", "MEDICATIONS_DATA" to DOSE))

        val notification = shown().single()
        assertEquals("Reminder", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf("Take", "Skip", "Snooze"), notification.actions.map { it.title.toString() })
        val saved = background {
            NotificationsDatabase.getInstance().openHelper.readableDatabase.query("SELECT message FROM received_notification WHERE id = 7")
                .use { it.moveToFirst(); it.getString(0) }
        }
        // The history keeps the title and body joined by a newline.
        assertEquals("Reminder\nTime for your dose", saved)
    }

    @Test
    fun aPushSentBeforeTheLastTierIsReportedButNotShown() {
        useBackend()
        logIn()
        // 24 * 3600 = 86400 seconds back, in whole seconds as pushOf's own timestamps are.
        val yesterday = (System.currentTimeMillis() / 1000 - 24 * 3600).toString()
        deliver(pushOf(9, "sent_at_timestamp" to yesterday))

        assertTrue(shown().isEmpty())
        // The report goes out on another thread, so the test waits for the call before reading its
        // body.
        await("the report") { Backend.received("/user/app/notifications/save").isNotEmpty() }
        val sent = Backend.received("/user/app/notifications/save").single().getJSONArray("notifications").getJSONObject(0)
        assertEquals(9, sent.getInt("id"))
        // The push goes back to the backend under its own id, with status 11.
        assertEquals(11, sent.getInt("status"))
    }

    @Test
    fun aNewTokenIsSavedAndReportedWithTheConfiguration() {
        useBackend()
        logIn()
        Robolectric.buildService(PushMessagingService::class.java).create().get().onNewToken("fcm-token-1")

        // The token is stored under the apns_token key.
        assertEquals("fcm-token-1", Core.instance.sharedPreferences.getString("apns_token", null))
        runEnqueued("com.evvolor.core.configuration.ConfigurationWorker")
        // The configuration call is made only once ConfigurationWorker runs, and it carries the
        // stored token as push_token.
        await("the configuration") { Backend.received("/app/configuration").any { it.optString("push_token") == "fcm-token-1" } }
    }

    @Test
    fun aSilentPushRunsItsJob() {
        useBackend()
        logIn()
        // Clearing the calls made by logIn means the open-features call awaited below can only
        // come from the silent push's job.
        Backend.calls.clear()
        deliver(mapOf("action" to "com.evvolor.SILENT", "id" to "3", "token" to "NewOpenFeaturesSilentPush"))

        runEnqueued("com.evvolor.app.services.SimpleJobService")
        await("the open features") { Backend.received("/app/get-open-features").isNotEmpty() }
        assertTrue(shown().isEmpty())
    }

    @Test
    fun aSilentAcknowledgementRunsInTheAsyncService() {
        useBackend()
        val user = logIn()
        deliver(mapOf("action" to "com.evvolor.SILENT", "id" to "4", "token" to "NewLeaderboardActivityWeeklySilentPush"))

        runEnqueued("com.evvolor.app.services.AsyncService")
        // The backend records the acknowledgement under the user's email, and the app sets the
        // matching dialog flag.
        assertEquals("leaderboard_activity_weekly", pushData(user.email).getJSONArray("acknowledged").getString(0))
        assertTrue(Core.instance.sharedPreferences.getBoolean("leaderboard_activity_weekly_dialog", false))
    }
}
