/*
 * Checks work the app runs in the background once something schedules or triggers it: a permission
 * report, a home and work acknowledgement, silent pushes, a boot broadcast and the status bit
 * sender. Each test logs in against the backend and causes the trigger. It then runs the enqueued
 * work of a named class with runEnqueued and checks what the backend received. The last test holds
 * the status bit sender's own looper, to check that a second status is not lost while the answer
 * to the first is handled.
 */
package com.evvolor.app.services

import android.content.Intent
import android.os.Looper
import backend.Backend
import backend.pushData
import com.evvolor.activityrecognition.pilgrim.runEnqueued
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.HomeWorkManager
import com.evvolor.core.SDKsLink
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.status_bit.StatusBit
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {

    @Test
    fun theScheduledPermissionCheckReportsThePermissions() {
        useBackend()
        val user = logIn()
        // The permissions are expected only after the enqueued AsyncService work runs below.
        SDKsLink.getInstance().handle("PERMISSION_SCHEDULE")

        runEnqueued("com.evvolor.app.services.AsyncService")
        assertTrue(pushData(user.email).getJSONObject("permissions").length() > 0)
    }

    @Test
    fun receivedHomeAndWorkLocationsAreAcknowledged() {
        useBackend()
        val user = logIn()
        HomeWorkManager.sendAcknowledgement()

        runEnqueued("com.evvolor.app.services.AsyncService")
        assertEquals("client_received_home_work_locations", pushData(user.email).getJSONArray("acknowledged").getString(0))
    }

    @Test
    fun aSilentSubscriptionExpiredPushSignsTheUserOut() {
        useBackend()
        logIn()
        // The push's token selects the action. For this token the app logs out and sends the token
        // as the logout reason.
        deliver(mapOf("action" to "com.evvolor.SILENT", "id" to "5", "token" to "SubscriptionExpiredSilentPush"))

        runEnqueued("com.evvolor.app.services.AsyncService")
        await("the logout") { Backend.received("/auth/logout").isNotEmpty() }
        assertEquals("SubscriptionExpiredSilentPush", Backend.received("/auth/logout").single().getString("reason"))
        // The logout request and the clearing of the LoggedIn flag are awaited separately, so
        // neither is assumed to follow the other at once.
        await("the user's data cleared") { !Core.instance.sharedPreferences.getBoolean("LoggedIn", false) }
    }

    @Test
    fun aSilentEndOfWeekPushFetchesThePlan() {
        useBackend()
        logIn()
        // Clearing the recorded calls after login leaves only later requests, so a plan request
        // seen below comes from the push.
        Backend.calls.clear()
        deliver(mapOf("action" to "com.evvolor.SILENT", "id" to "6", "token" to "EOWGetPlanPush"))

        runEnqueued("com.evvolor.app.services.AsyncService")
        await("the plan") { Backend.received("/user/activity-plan").isNotEmpty() }
    }

    @Test
    fun aBootStartsTheLoggedInUsersLiveBit() {
        useBackend()
        logIn()
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Idling the main looper delivers the broadcast to its receivers before the worker runs.
        shadowOf(Looper.getMainLooper()).idle()

        runEnqueued("com.evvolor.core.status_bit.StatusBitWorker")
        // Status 1 may appear anywhere among the stored statuses, not only last.
        assertTrue(Backend.received("/user/status-bit/store").any { it.getInt("status") == 1 })
    }

    @Test
    fun aStatusSentWhileTheLastAnswerIsHandledStillGoesOut() {
        useBackend()
        logIn()
        val app = RuntimeEnvironment.getApplication()
        var first = false
        StatusBit.getInstance().send(14, app, object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject?) { first = true }
            override fun failure(message: String?) {}
        })
        // the answer waits on the main looper while the sender's own looper is held
        val end = System.currentTimeMillis() + 30_000
        // A plain sleep loop, bounded at 30 s, waits for the first status to reach the backend
        // without idling the main looper.
        while (Backend.received("/user/status-bit/store").none { it.getInt("status") == 14 } && System.currentTimeMillis() < end) Thread.sleep(20)
        // The sender is found by its thread name, and single fails if there is no such looper or
        // more than one.
        val sender = ShadowLooper.getAllLoopers().single { it.thread.name == "HandlerThread[StatusBitWithLocation]" }
        // Pausing the sender's looper stops it from running anything posted to it until the test
        // releases it.
        shadowOf(sender).pause()
        await("the first status's answer, while the sender is held") { first }

        var answered = false
        StatusBit.getInstance().send(1, app, object : GeneralCallback<JSONObject>() {
            override fun onResponse(response: JSONObject?) { answered = true }
            override fun failure(message: String?) {}
        })
        // no location comes: it goes out when the sender's 5 s wait for one ends
        shadowOf(sender).idleFor(Duration.ofSeconds(5))
        await("the second status's answer") { answered }
    }
}
