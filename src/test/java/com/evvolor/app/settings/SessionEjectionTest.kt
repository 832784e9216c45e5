/*
 * Tests that a session the backend has ended sends the user to the welcome screen with their data
 * cleared. Each test expires the token on the backend and then lets the app make a call with it.
 * In the first test that call comes from opening the home page. In the second it comes from
 * sending a text-size change. Both set the two onboarding flags first so the home page opens as
 * itself, and both poll the application's queue of started activities until the welcome screen
 * turns up.
 */
package com.evvolor.app.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.expire
import backend.users
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.settings.textSize.BottomSheetTextSize
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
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
        // The token is expired before the home page exists, so the page's first calls to the
        // backend are refused.
        expire(logIn().token)
        // commit writes synchronously, so the flags are in place before the activity is built.
        prefs.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(HomePageActivity::class.java, Intent(app, HomePageActivity::class.java)).setup()
        var next: Intent? = null
        await("the welcome screen") {
            // nextStartedActivity removes each intent it returns, so intents for other screens are
            // dropped; the elvis keeps the first match once found.
            next = next ?: shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == "com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity" }
            next != null
        }
        assertFalse(prefs.getBoolean("LoggedIn", false))
        assertTrue(UserEvvolor.getInstance().token.isNullOrEmpty())
        assertEquals("Welcome", Robolectric.buildActivity(WelcomeOnboardingActivity::class.java, next).setup().get().findViewById<TextView>(R.id.titleTv).text.toString())
    }

    /** Chooses a text size on its sheet, opened over the home page as settings opens it; a new size starts the home page again. */
    private fun chooseTextSize(home: HomePageActivity, size: Int) {
        // A new sheet is created for each call and shown over the given activity.
        val sheet = BottomSheetTextSize().also { it.show(home.supportFragmentManager, "BottomSheetTextSize") }
        shadowOf(Looper.getMainLooper()).idle()
        // The size button is clicked first and Save second, so the save sends the size just
        // chosen.
        listOf(size, R.id.save).map { sheet.requireDialog().findViewById<View>(it) }.forEach {
            // Each view must be shown and have a size, so the click is one a user could make.
            assertTrue(it.isShown && it.width > 0 && it.height > 0)
            it.performClick()
        }
    }

    @Test
    fun aSessionEndedAfterATextSizeChangeShowsTheWelcomeScreen() {
        useBackend()
        val token = logIn().token
        Core.instance.sharedPreferences.edit().putBoolean("KEY_USED_EVVOLOR_2", true).putBoolean("KEY_FINISH_POST_OB", true).commit()
        val app = RuntimeEnvironment.getApplication()
        val first = Robolectric.buildActivity(HomePageActivity::class.java, Intent(app, HomePageActivity::class.java)).setup()
        chooseTextSize(first.get(), R.id.largeText)
        // The new size is on the backend before the restart is awaited, so the change was accepted
        // while the session was live.
        await("the text size sent") { users.getValue("ann@example.com").optInt("text_size") == 2 }
        var restart: Intent? = null
        await("the home page again") { restart = restart ?: shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == HomePageActivity::class.java.name }; restart != null }
        // The first activity is torn down before the restarted one is built, so only one home page
        // is running.
        first.pause().stop().destroy()
        val home = Robolectric.buildActivity(HomePageActivity::class.java, restart).setup().get()

        // the backend ends the session; the next change the user sends is refused
        expire(token)
        chooseTextSize(home, R.id.normalText)
        var next: Intent? = null
        // The same consuming poll as above, this time for the welcome screen that the refused
        // change leads to.
        await("the welcome screen") { next = next ?: shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == WelcomeOnboardingActivity::class.java.name }; next != null }
        assertFalse(Core.instance.sharedPreferences.getBoolean("LoggedIn", false))
    }
}
