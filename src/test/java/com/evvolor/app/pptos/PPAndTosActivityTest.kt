/*
 * Checks the terms and privacy consent screens and the approvals they send. One test starts from a
 * profile whose consent version is behind the latest, checks that the view model asks for the
 * update, and approves it on the standalone screen. The others log in with a DIGITAL_CONSENT
 * feature, write a one-screen onboarding flow into the preferences that opens on terms_of_service,
 * and approve from that page. termsPageWithCheckboxes sets the screen variation: 1 shows the terms
 * box alone and 3 shows both, and confirm stays disabled until every shown box is ticked.
 */
package com.evvolor.app.pptos

import android.os.Looper
import android.view.View
import backend.Backend
import backend.users
import com.evvolor.app.EvvolorPreferences
import com.evvolor.app.R
import com.evvolor.app.onboarding.OnboardingFlowActivity
import com.evvolor.app.hp.HPViewModel
import com.evvolor.await
import com.evvolor.core.resource.Status
import com.evvolor.logIn
import com.evvolor.tap
import com.evvolor.touchMiddle
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PPAndTosActivityTest {

    @Test
    fun aNewerVersionIsShownAndItsApprovalSent() {
        useBackend()
        // consent_version 2 is below latest_consent_version 3, which is what makes an update due.
        logIn(profile = JSONObject().put("consent_version", 2).put("latest_consent_version", 3))
        val home = HPViewModel()
        // An observer is attached so the LiveData is active and updates its value; the empty body
        // only keeps it observed.
        val check = home.checkTosPPVersion().apply { observeForever { } }
        await("the consent check") { check.value?.status == Status.SUCCESS }
        // shouldShowTosPPVersion decides from the check's data, so it is called only after the
        // check succeeded.
        assertTrue(home.shouldShowTosPPVersion(check.value!!.data))

        // the update's description page, with no checkbox feature: no checkbox shows
        val screen = Robolectric.buildActivity(PPAndTosActivity::class.java).setup().get()
        assertFalse(screen.findViewById<View>(R.id.tosCheckbox).isShown || screen.findViewById<View>(R.id.analyticsCheckbox).isShown)
        screen.findViewById<View>(R.id.confirmBtn).performClick()
        await("the approval") { Backend.received("/user/consent/approve").isNotEmpty() }
        // The approval carries the latest version, 3, and the fake backend's user record is raised
        // to it as well.
        assertEquals(3, Backend.received("/user/consent/approve").single().getInt("consent_version"))
        assertEquals(3, users["ann@example.com"]!!.getInt("consent_version"))
        // isFinishing shows the screen closed itself after the approval.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theConsentANewUserIsShownAfterLoginSendsItsApproval() {
        useBackend()
        // the consent feature that the login answer hands over: its version is checked at login
        val consent = JSONObject().put("key", "DIGITAL_CONSENT").put("data", JSONObject().put("consent_id", 5).put("consent_version", 1))
        logIn(profile = JSONObject().put("open_features", JSONObject().put("version", 2).put("content_type", 1)
            .put("languages", JSONObject().put("English", 2)).put("features", JSONArray().put(consent))))
        // The login checks the consent version, so the last-version-signed request is awaited
        // before the flow is opened.
        await("the consent check") { Backend.received("/user/consent/last-version-signed").isNotEmpty() }
        // the onboarding that the login answer hands over opens on the consent
        EvvolorPreferences.edit().putString("FLOW_MODEL", """{"start_screen":"1","onboarding_phase":"","onboarding_flow":{
            "1":{"screen_name":"terms_of_service","screen_variation":2,"next_options":[]}}}""").commit()
        // start_screen "1" names the flow's only screen, terms_of_service in variation 2, with no
        // next options.
        val flow = Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get()
        // Idling the main looper lets the flow put its first screen in place before its views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val confirm = flow.findViewById<View>(R.id.confirmBtn)
        assertTrue(confirm.isShown)
        confirm.performClick()
        await("the approval") { Backend.received("/user/consent/approve").isNotEmpty() }
        // acknowledge_consent true marks the approval as given on this screen.
        assertTrue(Backend.received("/user/consent/approve").single().getBoolean("acknowledge_consent"))
        // the consent checked and approved is the one the login named
        assertEquals(5, Backend.received("/user/consent/approve").single().getInt("consent_id"))
    }

    @Test
    fun theSingleCheckboxTermsPageShowsOneBox() {
        val flow = termsPageWithCheckboxes(1)
        // the terms box alone shows, and the confirm button waits for it
        assertFalse(flow.findViewById<View>(R.id.analyticsCheckbox).isShown)
        val confirm = flow.findViewById<View>(R.id.confirmBtn)
        // With the terms box unticked, confirm starts disabled.
        assertFalse(confirm.isEnabled)
        flow.findViewById<View>(R.id.tosCheckbox).tap()
        assertTrue(confirm.isEnabled)
    }

    @Test
    fun theTwoCheckboxTermsPageSendsItsApprovalOnceBothAreTicked() {
        val flow = termsPageWithCheckboxes(3)
        // both boxes show, and the confirm button waits for both
        val terms = flow.findViewById<View>(R.id.tosCheckbox)
        val analytics = flow.findViewById<View>(R.id.analyticsCheckbox)
        val confirm = flow.findViewById<View>(R.id.confirmBtn)
        assertTrue(terms.isShown && analytics.isShown)
        terms.tap()
        // With only the terms box ticked, confirm stays disabled in this variation.
        assertFalse(confirm.isEnabled)
        analytics.tap()
        confirm.touchMiddle()
        await("the approval") { Backend.received("/user/consent/approve").isNotEmpty() }
        // consent_id 5 is the one the login's consent feature named.
        assertEquals(5, Backend.received("/user/consent/approve").single().getInt("consent_id"))
    }

    /** The onboarding's terms page in the given screen variation, after a login whose consent feature turns the checkboxes on. */
    private fun termsPageWithCheckboxes(variation: Int): OnboardingFlowActivity {
        useBackend()
        val consent = JSONObject().put("key", "DIGITAL_CONSENT").put("data", JSONObject().put("consent_id", 5).put("consent_version", 1)
            .put("show_data_processing_checkbox", true))
        logIn(profile = JSONObject().put("open_features", JSONObject().put("version", 2).put("content_type", 1)
            .put("languages", JSONObject().put("English", 2)).put("features", JSONArray().put(consent))))
        // The variation is placed into screen_variation of the flow's only screen.
        EvvolorPreferences.edit().putString("FLOW_MODEL", """{"start_screen":"1","onboarding_phase":"","onboarding_flow":{
            "1":{"screen_name":"terms_of_service","screen_variation":$variation,"next_options":[]}}}""").commit()
        // The main looper is idled before returning, so the page's views are in place when the
        // caller looks them up.
        return Robolectric.buildActivity(OnboardingFlowActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }
}
