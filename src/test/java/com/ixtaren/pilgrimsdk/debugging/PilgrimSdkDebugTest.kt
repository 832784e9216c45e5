/*
 * Checks the Pilgrim SDK debug screen under Robolectric after starting the SDK through the
 * PILGRIM_INIT link with stored client credentials. Lines written through the SDK's logger must
 * appear in the debug logs and then in the screen's list. The test-location dialog must answer a
 * location whose second part is no number with the error toast.
 */
package com.ixtaren.pilgrimsdk.debugging

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.evvolor.activityrecognition.pilgrim.PilgrimAdapter
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.SDKsLink
import com.evvolor.useBackend
import com.ixtaren.internal.pilgrim.PilgrimComponents
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PilgrimSdkDebugTest {

    @Test
    fun theDebugScreenListsTheSdksLog() {
        pilgrimStarted()
        // Logs through the logger that PilgrimComponents holds; the non-null assertion expects the
        // SDK to be started.
        val logger = PilgrimComponents.getInstance()!!.logger()
        logger.log(LogLevel.INFO, "stop detected", null)
        logger.log(LogLevel.ERROR, "location off", null)
        val logs = PilgrimSdk.getDebugLogs()
        assertTrue(logs.any { it.notes == "stop detected" })

        val screen = Robolectric.buildActivity(PilgrimSdkDebugActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvLogs)
        // The list fills asynchronously, so the test waits until its item count matches the number
        // of debug logs.
        await("the log listed") { list.adapter!!.itemCount == logs.size }
    }

    @Test
    fun aTestLocationThatIsNoNumberIsRefused() {
        pilgrimStarted()
        val screen = Robolectric.buildActivity(PilgrimSdkDebugActivity::class.java).setup().get()
        shadowOf(screen).clickMenuItem(R.id.action_send_notif)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val views = mutableListOf(dialog.window!!.decorView)
        // A breadth-first walk of the dialog's view tree: the head is removed and its children are
        // appended until the head is an EditText.
        while (views.first() !is EditText) views.removeAt(0).let { v -> if (v is ViewGroup) repeat(v.childCount) { views += v.getChildAt(it) } }
        (views.first() as EditText).setText("40.7,north")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the work posted by the click run, including the toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(screen.getString(R.string.pilgrim_enter_location_error), ShadowToast.getTextOfLatestToast())
    }

    /** With the test backend and the SDK's client id and secret kept, PILGRIM_INIT starts the SDK. */
    private fun pilgrimStarted() {
        useBackend()
        // The credentials are committed synchronously before the init message is handled.
        Core.instance.sharedPreferences.edit().putString(PilgrimAdapter.clientIdKey, "client-1")
            .putString(PilgrimAdapter.clientSecretKey, "secret-1").commit()
        SDKsLink.getInstance().handle("PILGRIM_INIT")
    }
}

