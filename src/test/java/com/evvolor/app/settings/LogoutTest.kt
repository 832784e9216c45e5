package com.evvolor.app.settings

import android.widget.TextView
import backend.Backend
import backend.userOf
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.presentation.login.started
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    private val prefs get() = Core.instance.sharedPreferences
    private lateinit var token: String

    @Before
    fun setUp() {
        useBackend()
        token = logIn().token
    }

    private fun LogoutManager.finished(): Status? {
        signOutStatus.observeForever { }
        await("the sign-out") { signOutStatus.value?.status.let { it == Status.SUCCESS || it == Status.ERROR } }
        return signOutStatus.value?.status
    }

    private fun assertSignedOut() {
        assertFalse(prefs.getBoolean("LoggedIn", false))
        assertTrue(UserEvvolor.getInstance().token.isNullOrEmpty())
    }

    @Test
    fun logOutFromSettingsEndsTheSessionAndClearsTheUsersData() {
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val manager = home.logoutManager
        manager.signOut("logoutFromSettings", isForced = false)
        assertEquals(Status.SUCCESS, manager.finished())
        val sent = Backend.received("/auth/logout").single()
        assertEquals("logoutFromSettings", sent.getString("reason"))
        assertTrue(Backend.calls.last().token == token && userOf(Backend.calls.last()) == null)
        assertSignedOut()
        assertEquals("Welcome", Robolectric.buildActivity(WelcomeOnboardingActivity::class.java, started(home)).setup().get().findViewById<TextView>(R.id.titleTv).text.toString())
    }

    @Test
    fun withoutTheServerOnlyAForcedSignOutClearsTheData() {
        prefs.edit().putString("base_url", "http://127.0.0.1:1/").commit()
        ApiManager.clearApis()
        val manager = LogoutManager()
        manager.signOut("logoutFromSettings")
        assertEquals(Status.ERROR, manager.finished())
        assertEquals("7008", manager.signOutStatus.value?.message)
        assertTrue(prefs.getBoolean("LoggedIn", false))

        val forced = LogoutManager()
        forced.signOut("FORCE_LOGOUT", null, true)
        assertEquals(Status.SUCCESS, forced.finished())
        assertSignedOut()
    }
}
