package com.evvolor.core.dictionary

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.dictionaries
import backend.openFeatures
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.welcome.WelcomeOnboardingActivity
import com.evvolor.app.popupMessages.home
import com.evvolor.app.popupMessages.idle
import com.evvolor.app.presentation.login.base.LoginActivity
import com.evvolor.app.presentation.login.fromTheLauncherTo
import com.evvolor.await
import com.evvolor.faults
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DictionaryTest {

    /**
     * Builds one backend dictionary row with the same text for both gendered forms, so the test's
     * result does not depend on the user's gender.
     */
    private fun entry(key: String, value: String) = JSONObject().put("Label name", key).put("Male", value).put("Female", value)

    @Test
    fun labelsComeFromTheBundledAssetWithFallbacksForMissingKeys() {
        // A known key gives the bundled text. An unknown key gives "missing key:" plus the key. An
        // unknown key with a fallback gives the fallback.
        assertEquals("OK", Dictionary.get("Ok_button"))
        assertEquals("missing key:No_such_key", Dictionary.get("No_such_key"))
        assertEquals("Later", Dictionary.get("No_such_key", "Later", true))

        // The view's text attribute is read as a dictionary key, not shown as written.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "Ok_button").build()
        assertEquals("OK", DictionaryTextView(RuntimeEnvironment.getApplication(), attrs).text.toString())
        val missing = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "No_such_key").addAttribute(R.attr.fallback, "Close").build()
        // With a missing key and a fallback attribute, the view shows the fallback between percent
        // signs. A plain "Close" would mean the fallback path was not taken.
        assertEquals("%Close%", DictionaryTextView(RuntimeEnvironment.getApplication(), missing).text.toString())
    }

    @Test
    fun aNewerDictionaryFromTheBackendIsFetchedAndApplied() {
        useBackend()
        dictionaries["0/2"] = JSONArray().put(entry("Ok_button", "Okay")).put(entry("App_version", "1.0.1"))
        // Until the update is checked, the bundled label still holds.
        assertEquals("OK", Dictionary.get("Ok_button"))

        val state = LocalizationManager.checkDictionaryUpdates()
        // The update runs asynchronously, so the test waits for the returned state to hold a
        // "data_array" before reading the label again.
        await("the dictionary update") { state.value?.data?.contains("data_array") == true }
        assertEquals("Okay", Dictionary.get("Ok_button"))
    }

    /** Taps the laid-out row of the list that shows the label. */
    private fun RecyclerView.tap(key: String) = (0 until childCount).map { getChildAt(it) }
        .first { row -> Dictionary.get(key) in texts(row) }.performClick().also { idle() }

    /**
     * Collects the text of every TextView under the view, depth first. Views that are neither text
     * nor groups add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun screensReachedFromTheStartShowAWordOnEachButtonAndNoRawKey() {
        useBackend()
        // a new user: the splash leads to the welcome screen, whose button opens the login screen
        val screen = fromTheLauncherTo(WelcomeOnboardingActivity::class.java)
        screen.findViewById<View>(R.id.getStarted).performClick()
        // The login screen is built from the intent the welcome button started, so it gets exactly
        // what the app passed.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // An empty list means faults found nothing in the login screen's view tree.
        assertEquals(listOf<String>(), faults(login.window.decorView))

        // logged in: More, Settings and its text-size sheet; Legal and its delete-account sheet
        openFeatures = JSONObject().put("version", 2).put("content_type", 1).put("languages", JSONObject().put("English", 2))
            .put("features", JSONArray().put(JSONObject().put("key", "DELETE_USER_ACCOUNT")))
        logIn()
        val home = home()
        // idle() lets the tab switch and the list layout run, so the More list has laid-out rows
        // to tap.
        home.findViewById<View>(R.id.more_tab).performClick()
        idle()
        home.findViewById<RecyclerView>(com.evvolor.app.R.id.moreRV).tap("Navigation_settings")
        val settings = home.findViewById<RecyclerView>(com.evvolor.app.R.id.settingsRV)
        assertEquals(listOf<String>(), faults(settings))
        // The text-size sheet opens as a dialog and is checked as the latest one.
        settings.tap("Settings_text_size_button")
        assertEquals(listOf<String>(), faults(ShadowDialog.getLatestDialog().window!!.decorView))
        // It is dismissed so the next getLatestDialog call returns the delete-account sheet rather
        // than this one.
        ShadowDialog.getLatestDialog().dismiss()
        settings.tap("Settings_legal_button")
        // The delete-account control is on the legal screen reached through the previous tap.
        // idle() lets its sheet appear before it is checked.
        home.findViewById<View>(com.evvolor.app.R.id.deleteAcc).performClick()
        idle()
        assertEquals(listOf<String>(), faults(ShadowDialog.getLatestDialog().window!!.decorView))
    }
}
