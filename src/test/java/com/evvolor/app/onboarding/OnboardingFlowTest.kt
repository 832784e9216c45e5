package com.evvolor.app.onboarding

import android.os.Looper
import backend.Backend
import com.evvolor.app.EvvolorPreferences
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.presentation.login.started
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingFlowTest {
    private fun OnboardingFlowActivity.shown() = also { shadowOf(Looper.getMainLooper()).idle() }.currentScreen.screenName

    @Test
    fun theFlowIsWalkedForwardAndBackResumedWhereLeftAndCompleted() {
        useBackend()
        logIn()
        // the flow a login answer hands over (onboarding_configuration)
        EvvolorPreferences.edit().putString("FLOW_MODEL", """{"start_screen":"1","onboarding_phase":"","onboarding_flow":{
            "1":{"screen_name":"transition1","next_options":["2"]},
            "2":{"screen_name":"transition3","can_back":true,"next_options":["3"]},
            "3":{"screen_name":"transition5","can_back":true,"next_options":[]}}}""").commit()
        val first = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
        assertEquals("transition1", first.shown())
        first.nextSelected(0, null)
        assertEquals("transition3", first.shown())
        first.onBackPressed()
        assertEquals("transition1", first.shown())
        first.nextSelected(0, null)
        first.nextSelected(0, null)
        assertEquals("transition5", first.shown())

        // the user leaves and comes back: the flow resumes on the screen left, offering a restart
        val again = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
        assertEquals("transition5", again.shown())
        assertNotNull(ShadowDialog.getLatestDialog())
        again.nextSelected(0, null)
        assertEquals(HomePageActivity::class.java.name, started(again).component!!.className)
        await("the completed phase") { Backend.received("/user/personal-info/set-onboarding-phase").any { it.optString("onboarding_phase") == "completed" } }
    }
}
