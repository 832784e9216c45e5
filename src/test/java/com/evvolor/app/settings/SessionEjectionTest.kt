package com.evvolor.app.settings

import android.content.Intent
import backend.expire
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionEjectionTest {
    @Test
    fun aSessionTheBackendEndsClearsTheUsersDataAndShowsTheWelcomeScreen() {
        useBackend()
        val prefs = Core.instance.sharedPreferences
        expire(logIn().token)
        prefs.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(HomePageActivity::class.java, Intent(app, HomePageActivity::class.java)).setup()
        var next: Intent? = null
        await("the welcome screen") {
            next = next ?: shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == "com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity" }
            next != null
        }
        assertFalse(prefs.getBoolean("LoggedIn", false))
        assertTrue(UserEvvolor.getInstance().token.isNullOrEmpty())
    }
}
