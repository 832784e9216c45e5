/*
 * Tests the survey screen from its configuration at login to closing itself after an answer. The
 * survey domain and token are placed in the backend's secured configuration before logging in, and
 * the test waits until the app has stored the token. The activity then loads a page whose URL is
 * built from that domain and token plus the user's id. When the survey SDK's fragment shares an
 * answer, the activity stays open through an immediate idle and finishes once the looper's clock
 * has moved on three seconds.
 */
package com.evvolor.app.survey

import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import backend.secureConfig
import com.abbott.adc.freestyle.mfs.us.R
import com.dalnovia.ss_android_sdk.SsSurveyFragment
import com.evvolor.await
import com.evvolor.core.Core
import com.evvolor.frames
import com.evvolor.logIn
import com.evvolor.seen
import com.evvolor.useBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SurveyActivityTest {
    @Test
    fun theSurveyScreenLoadsTheUsersSurveyAndClosesAFewSecondsAfterItAnswers() {
        useBackend()
        // the survey service's domain and token, as the secured configuration gives them at login
        secureConfig.put("dalnoVia", JSONObject().put("domain", "survey.example").put("token", "token-1"))
        val user = logIn()
        // Login stores the survey token asynchronously, so the activity must not be built until it
        // is present.
        await("the survey configuration") { Core.instance.sharedPreferences.getString("survey_sparrow_token_key", null) != null }

        val activity = Robolectric.buildActivity(SurveyActivity::class.java).setup().get()
        frames()
        val page = activity.findViewById<ViewGroup>(R.id.surveyContainer).getChildAt(0) as WebView
        assertTrue(page.isShown && (page.parent as ViewGroup).seen)
        val loaded = Uri.parse(shadowOf(page).lastLoadedUrl)
        assertEquals("https://survey.example/s/token-1", loaded.buildUpon().clearQuery().toString())
        assertEquals(user.id, loaded.getQueryParameter("user_id"))

        val survey = activity.supportFragmentManager.fragments.filterIsInstance<SurveyFragment>().single().childFragmentManager.fragments.filterIsInstance<SsSurveyFragment>().single()
        // shareData is called on the SDK's fragment nested inside SurveyFragment, as an answered
        // survey would report.
        survey.shareData("""{"response":"done"}""")
        shadowOf(Looper.getMainLooper()).idle()
        // The activity does not close straight away; the next line advances the clock by 3
        // seconds, after which it is finishing.
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
    }
}
