/*
 * A Robolectric test of the short onboarding activity started with IS_UPGRADE_FROM_EVVOLOR_1. It
 * steps through the explanation pages, checks that the login activity is started with the same
 * extra, and then sets LOGIN_IN_EVVOLOR_2. A new instance is then expected to open at the
 * terms_of_service fragment and to finish on back.
 */
package com.evvolor.app.onboarding

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.EvvolorPreferences
import com.evvolor.app.presentation.login.base.LoginActivity
import com.evvolor.app.presentation.login.started
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShortOnboardingUpgradeTest {
    /**
     * JUnit builds a new test instance per test, so this intent is created again for each test. It
     * is used for both activities in the test.
     */
    private val upgrade = Intent(RuntimeEnvironment.getApplication(), ShortOnboardingActivity::class.java).putExtra("IS_UPGRADE_FROM_EVVOLOR_1", true)

    @Test
    fun anUpgradingUserSeesTheExplanationThenLogsInAndResumesPastIt() {
        useBackend()
        // the splash starts it for a user who has not used this version yet
        val before = Robolectric.buildActivity(ShortOnboardingActivity::class.java, upgrade).setup().get()
        // This idles 50 ms before reading the confirm button, so a page change from the last click
        // has been applied.
        fun next() = before.also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }.findViewById<TextView>(R.id.confirmBtn)
        assertEquals("Next", next().text.toString())
        next().performClick()
        assertEquals("Log in", next().text.toString())
        next().performClick()
        val login = started(before)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The upgrade extra must be passed on to the login screen.
        assertTrue(login.getBooleanExtra("IS_UPGRADE_FROM_EVVOLOR_1", false))

        // logged in, the login screen hands the short flow back: the explanation already seen is skipped
        EvvolorPreferences.edit().putBoolean("LOGIN_IN_EVVOLOR_2", true).commit()
        // A fresh instance with the same intent now starts at terms_of_service because
        // LOGIN_IN_EVVOLOR_2 is true.
        val after = Robolectric.buildActivity(ShortOnboardingActivity::class.java, upgrade).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(after.supportFragmentManager.findFragmentByTag("terms_of_service"))
        // back there leaves the flow, not back to the skipped explanation
        after.onBackPressed()
        assertTrue(after.isFinishing)
    }
}
