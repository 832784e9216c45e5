/*
 * Tests signing out, from the settings screen and through LogoutManager directly. The finished
 * extension waits on the manager's signOutStatus until it reaches SUCCESS or ERROR. Both paths end
 * with the same check: the LoggedIn flag is cleared and the user's token is empty. When the server
 * cannot be reached, an ordinary sign-out ends in an error and leaves the user logged in. A forced
 * sign-out still clears the data.
 */
package com.evvolor.app.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import backend.userOf
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.popupMessages.home
import com.evvolor.app.presentation.login.started
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.scrollIntoView
import com.evvolor.seen
import com.evvolor.tap
import com.evvolor.tapMoreRow
import com.evvolor.touchMiddle
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The sign-out's end: its status once it succeeded or failed. */
fun LogoutManager.finished(): Status? {
    // The empty observer keeps the LiveData active; a LiveData derived from others produces values
    // only while it has an active observer.
    signOutStatus.observeForever { }
    // While the value is null or LOADING, the check yields false, so the wait goes on.
    await("the sign-out") { signOutStatus.value?.status.let { it == Status.SUCCESS || it == Status.ERROR } }
    return signOutStatus.value?.status
}

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    /**
     * Read through a getter so each use takes the current Core instance's preferences.
     */
    private val prefs get() = Core.instance.sharedPreferences
    private lateinit var token: String

    @Before
    fun setUp() {
        useBackend()
        // The token is kept so the test can check that the logout call was made with it.
        token = logIn().token
    }

    private fun assertSignedOut() {
        assertFalse(prefs.getBoolean("LoggedIn", false))
        assertTrue(UserEvvolor.getInstance().token.isNullOrEmpty())
    }

    @Test
    fun logOutFromSettingsEndsTheSessionAndClearsTheUsersData() {
        val home = home()
        home.tapMoreRow("Navigation_settings")
        // at 320x470dp the Log out row lies below the settings list: the user scrolls down to it
        val logout = home.findViewById<ViewGroup>(R.id.logout)
        // The row is scrolled into view before its first child is checked as seen, so the tap
        // lands where a user could reach it.
        logout.scrollIntoView()
        assertTrue(logout.getChildAt(0).seen)
        logout.touchMiddle()
        // The tap only opens a confirmation dialog; the sign-out starts when its confirm button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmBtn).tap()
        assertEquals(Status.SUCCESS, home.logoutManager.finished())
        val sent = Backend.received("/auth/logout").single()
        assertEquals("logoutFromSettings", sent.getString("reason"))
        // The last call carries the old token, and the backend no longer maps that token to a
        // user, so the session has ended on the server as well.
        assertTrue(Backend.calls.last().token == token && userOf(Backend.calls.last()) == null)
        assertSignedOut()
        // The welcome screen is built from the intent the home page started, so this checks where
        // the sign-out leads.
        assertEquals("Welcome", Robolectric.buildActivity(WelcomeOnboardingActivity::class.java, started(home)).setup().get().findViewById<TextView>(R.id.titleTv).text.toString())
    }

    @Test
    fun withoutTheServerOnlyAForcedSignOutClearsTheData() {
        // commit writes synchronously, so the changed base_url is in place before the APIs are
        // rebuilt on the next line.
        prefs.edit().putString("base_url", "http://127.0.0.1:1/").commit()
        ApiManager.clearApis()
        val manager = LogoutManager()
        manager.signOut("logoutFromSettings")
        assertEquals(Status.ERROR, manager.finished())
        // The failed call's status carries the message 7008, and the LoggedIn flag stays set.
        assertEquals("7008", manager.signOutStatus.value?.message)
        assertTrue(prefs.getBoolean("LoggedIn", false))

        val forced = LogoutManager()
        // The third argument true forces the sign-out, and it succeeds even though the server is
        // still unreachable.
        forced.signOut("FORCE_LOGOUT", null, true)
        assertEquals(Status.SUCCESS, forced.finished())
        assertSignedOut()
    }
}
