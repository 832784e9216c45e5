/*
 * Robolectric tests of how the onboarding flow activity moves between screens listed in a JSON
 * flow model. The model's keys are screen ids, and each entry has a screen_name, an optional
 * can_back and next_options. nextSelected(i, …) follows the i-th id in next_options. Each test
 * drives the activity with nextSelected and onBackPressed, then reads the screen shown after the
 * main looper idles. They cover going back, resuming in a new activity instance, finishing into
 * the home page, skipping screen names the app has no page for, and screens that advance by
 * themselves.
 */
package com.evvolor.app.onboarding

import android.os.Looper
import android.view.View
import android.widget.EditText
import backend.Backend
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.EvvolorPreferences
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.permission.PermissionActivity
import com.evvolor.app.presentation.login.base.LoginActivity
import com.evvolor.app.presentation.login.started
import com.evvolor.app.settings.finished
import com.evvolor.await
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.tap
import com.evvolor.grantPermissions
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.evvolor.app.onboarding.model.DomainOptions
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {
    /**
     * This idles the main looper before reading currentScreen, so a transaction posted by
     * nextSelected or back has already run when the name is compared.
     */
    private fun OnboardingFlowActivity.shown() = also { shadowOf(Looper.getMainLooper()).idle() }.currentScreen.screenName

    /** A new user, whom the login answer sends to onboarding, with the flow a login answer hands over (onboarding_configuration). */
    private fun newUserWithFlow(flow: String) {
        useBackend()
        // The profile is marked "unboarded", which the helper's doc describes as the state that
        // sends a login to onboarding.
        logIn(profile = JSONObject().put("unboarded", true))
        EvvolorPreferences.edit().putString("FLOW_MODEL", flow).commit()
    }

    @Test
    fun theFlowIsWalkedForwardAndBackResumedWhereLeftAndCompletedAndTheNextLoginGoesHome() {
        newUserWithFlow("""{"start_screen":"1","onboarding_phase":"","onboarding_flow":{
            "1":{"screen_name":"transition1","next_options":["2"]},
            "2":{"screen_name":"transition3","can_back":true,"next_options":["3"]},
            "3":{"screen_name":"transition5","can_back":true,"next_options":[]}}}""")
        val first = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
        assertEquals("transition1", first.shown())
        // Index 0 follows the only next option, "2".
        first.nextSelected(0, null)
        assertEquals("transition3", first.shown())
        // Back from transition3, whose entry has can_back true, returns to transition1.
        first.onBackPressed()
        assertEquals("transition1", first.shown())
        first.nextSelected(0, null)
        first.nextSelected(0, null)
        assertEquals("transition5", first.shown())

        // the user leaves and comes back: the flow resumes on the screen left, offering a restart
        val again = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
        // This second activity instance is built with no state carried over, so landing on
        // transition5 comes from what the first instance stored while walking.
        assertEquals("transition5", again.shown())
        assertNotNull(ShadowDialog.getLatestDialog())
        // transition5's next_options is empty, so moving on from it ends the flow. The home page
        // is started, and a completed onboarding_phase must reach the backend.
        again.nextSelected(0, null)
        assertEquals(HomePageActivity::class.java.name, started(again).component!!.className)
        await("the completed phase") { Backend.received("/user/personal-info/set-onboarding-phase").any { it.optString("onboarding_phase") == "completed" } }

        // the user logs out and in again, having granted the permissions: home, not the onboarding again
        grantPermissions()
        // The home activity is built after permissions are granted, so that the later login is
        // expected to go through PermissionActivity straight on to home.
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.logoutManager.signOut("logoutFromSettings", isForced = false)
        assertEquals(Status.SUCCESS, home.logoutManager.finished())
        val welcome = Robolectric.buildActivity(WelcomeOnboardingActivity::class.java, started(home)).setup().get()
        welcome.findViewById<View>(R.id.getStarted).tap()
        val login = Robolectric.buildActivity(LoginActivity::class.java, started(welcome)).setup().get()
        login.findViewById<EditText>(R.id.emailLogin).setText("ann@example.com")
        login.findViewById<EditText>(R.id.etPasswordLogin).setText("secret1")
        login.findViewById<View>(R.id.loginBtn).tap()
        val next = started(login)
        assertEquals(PermissionActivity::class.java.name, next.component!!.className)
        // The permission screen is built from the intent the login started, and it must hand on to
        // HomePageActivity rather than to onboarding.
        assertEquals(HomePageActivity::class.java.name, started(Robolectric.buildActivity(PermissionActivity::class.java, next).setup().get()).component!!.className)
    }

    @Test
    fun backPassesOverScreensThisVersionCannotShowAndClosesTheFlowAtItsStart() {
        // screens 0 and 2 are ones this version has no page for
        newUserWithFlow("""{"start_screen":"0","onboarding_phase":"","onboarding_flow":{
            "0":{"screen_name":"later@screen","next_options":["1"]},
            "1":{"screen_name":"transition1","can_back":true,"next_options":["2"]},
            "2":{"screen_name":"later@other","next_options":["3"]},
            "3":{"screen_name":"transition3","can_back":true,"next_options":[]}}}""")
        val flow = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
        // start_screen "0" names later@screen, which has no page, so the first screen shown is
        // transition1.
        assertEquals("transition1", flow.shown())
        flow.nextSelected(0, null)
        // One nextSelected passes over screen 2 (later@other) and lands on screen 3.
        assertEquals("transition3", flow.shown())
        flow.onBackPressed()
        assertEquals("transition1", flow.shown())
        // The only screen before transition1 is the unshowable screen 0, so back closes the
        // activity instead of showing it.
        flow.onBackPressed()
        assertTrue(flow.isFinishing)
    }

    @Test
    fun screensThatMoveOnByThemselvesStayLeftWhenTheUserGoesBackEarly() {
        newUserWithFlow("""{"start_screen":"1","onboarding_phase":"","onboarding_flow":{
            "1":{"screen_name":"transition1","next_options":["2","3"]},
            "2":{"screen_name":"final@analyzing","can_back":true,"next_options":["4"]},
            "3":{"screen_name":"final@exit","can_back":true,"next_options":["4"]},
            "4":{"screen_name":"transition5","next_options":[]}}}""")
        // The domain is set before the activity is built. The final@ screens that follow are shown
        // with the Medications domain in place.
        DomainOptions.selectedDomain = DomainOptions.Medications
        val flow = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
        flow.nextSelected(0, null)
        assertEquals("final@analyzing", flow.shown())
        flow.onBackPressed()
        // Six seconds of main-looper time are run after going back. The screen must still be
        // transition1, so nothing queued by final@analyzing moved the flow forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("transition1", flow.shown())
        // Index 1 follows next option "3", final@exit. That screen is then checked the same way
        // with four seconds of idling.
        flow.nextSelected(1, null)
        assertEquals("final@exit", flow.shown())
        flow.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals("transition1", flow.shown())
    }
}
