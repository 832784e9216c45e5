/*
 * Sends smart-client pushes with different sc_tags through the app, runs the deciding work, and
 * checks both the shown notification and the decision reported to
 * /notification/smart-client/update. smartClientPush fixes id 21, type 3 and the title "Weigh in",
 * and update() awaits and returns the single reported entry.
 */
package com.evvolor.app.firebase.notifications.smartClient

import android.app.Notification
import backend.Backend
import com.evvolor.app.SplashActivity
import com.evvolor.app.services.deliver
import com.evvolor.app.services.pushOf
import com.evvolor.app.services.runSmartClientWork
import com.evvolor.app.services.shown
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmartClientTest {

    private fun smartClientPush(tags: JSONObject) = deliver(pushOf(21, "action" to "com.evvolor.SMART_CLIENT_NOTIFICATION", "title" to "Weigh in",
        "additional_functionality" to JSONObject().put("sc_notification_type", 3).put("sc_tags", tags).toString()))

    private fun update(): JSONObject {
        await("the smart-client update") { Backend.received("/notification/smart-client/update").isNotEmpty() }
        // single() fails if more than one update request arrived.
        return Backend.received("/notification/smart-client/update").single().getJSONArray("notifications").getJSONObject(0)
    }

    @Test
    fun aSmartClientPushIsDecidedShownAndReported() {
        useBackend()
        logIn()
        smartClientPush(JSONObject().put("WBTN", JSONObject()))
        runSmartClientWork()

        assertEquals(listOf("Weigh in"), shown().single().actions.map { it.title.toString() })
        val update = update()
        assertEquals(21, update.getInt("notification_id"))
        assertEquals(3, update.getInt("sc_notification_type"))
        assertEquals("WBTN", update.getJSONArray("sc_tags").getString(0))
        // For WBTN the decision is not aborted, matching the shown notification.
        assertFalse(update.getJSONObject("decision").getBoolean("notification_aborted"))
    }

    @Test
    fun aBusyCalendarThatCannotBeReadHoldsTheNotificationBack() {
        useBackend()
        logIn()
        // With an empty BUSYC tag the test expects no notification and an aborted decision with
        // reason 6.
        smartClientPush(JSONObject().put("BUSYC", JSONObject()))
        runSmartClientWork()
        assertTrue(shown().isEmpty())
        val decision = update().getJSONObject("decision")
        assertTrue(decision.getBoolean("notification_aborted"))
        assertEquals(6, decision.getInt("reason"))
    }

    @Test
    fun theWeighInButtonOpensTheApp() {
        useBackend()
        logIn()
        smartClientPush(JSONObject().put("WBTN", JSONObject()))
        runSmartClientWork()

        shown().single().actions.single().actionIntent.send()
        assertEquals(SplashActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun anExercisePushWithNoPlaceholderKeepsItsTitle() {
        useBackend()
        logIn()
        // The title has no placeholder, so it stays the push's "Weigh in" despite the DEX data.
        smartClientPush(JSONObject().put("DEX", JSONObject().put("activity_left", 20)))
        runSmartClientWork()
        assertEquals("Weigh in", shown().single().extras.getString(Notification.EXTRA_TITLE))
    }
}
