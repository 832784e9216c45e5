/*
 * Tests the version popup driven by the remote force_update setting, and what the app does when it
 * is upgraded. check writes the setting's required and notice versions to remote config, activates
 * them, and runs the app's version check on a bare activity. The popup is then read back from
 * VersionManager. The two upgrade tests send MY_PACKAGE_REPLACED. A logged-out user gets a
 * notification asking them to log in. A logged-in user's upgrade makes the app fetch the secure
 * config and later store a status bit.
 */
package com.evvolor.app.version

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.pilgrim.runEnqueued
import com.evvolor.app.version.managers.VersionManager
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.useBackend
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VersionPopupTest {
    /**
     * Built when each test's instance is created, so each test has its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * The getter throws if the check has not yet created the popup.
     */
    private val popup get() = VersionManager.getInstance().forceUpdatePopup!!

    /** The remote force_update setting, as the remote side publishes it, then the app's check. */
    private fun check(required: String, notice: String) {
        FirebaseRemoteConfig.getInstance().setRemoteValues(mapOf("force_update" to """{"version":{"required":"$required","notice":"$notice"}}"""))
        // The values are activated before the check runs, so the check reads the ones just set.
        FirebaseRemoteConfig.getInstance().activate()
        checkVersions(activity, activity.packageName)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aNotifiedUpdateCanWaitAndAForcedOneBlocks() {
        check(required = "100.0", notice = "122.101")
        assertTrue(popup.isShowing)
        // The option button dismisses the popup.
        popup.findViewById<View>(R.id.optionButton).performClick()
        assertFalse(popup.isShowing)
        // "later" holds for this version
        check(required = "100.0", notice = "122.101")
        // With the same versions, the dismissed notice stays hidden.
        assertFalse(popup.isShowing)

        check(required = "122.101", notice = "122.101")
        assertTrue(popup.isShowing)
        // When the required version is the same as the notice version, the popup hides its option
        // button, and a back press does not dismiss it.
        assertEquals(View.GONE, popup.findViewById<View>(R.id.optionButton).visibility)
        popup.onBackPressed()
        assertTrue(popup.isShowing)

        // A three-part required version also shows the popup.
        check(required = "122.100.406", notice = "122.100")
        assertTrue(popup.isShowing)
    }

    @Test
    fun aLoggedOutUsersUpgradeAsksThemToLogIn() {
        activity.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        shadowOf(Looper.getMainLooper()).idle()

        // The notification is read on the same bare activity's NotificationManager, and it must be
        // the only one.
        val shown = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single().extras
        assertEquals("The app was updated", shown.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Log in to go on using the app.", shown.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun aLoggedInUsersUpgradeFetchesTheSecureConfigAndRestartsTheLiveBit() {
        useBackend()
        logIn()
        // Clearing the login's calls means the awaited secure-config call comes from the upgrade.
        Backend.calls.clear()
        activity.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))

        await("the secure config") { Backend.received("/config/secured").isNotEmpty() }
        runEnqueued("com.evvolor.core.status_bit.StatusBitWorker")
        // The status bit is stored only after StatusBitWorker runs, and one stored call must carry
        // status 1.
        assertTrue(Backend.received("/user/status-bit/store").any { it.getInt("status") == 1 })
    }
}
