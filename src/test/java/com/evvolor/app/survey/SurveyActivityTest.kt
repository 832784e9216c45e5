package com.evvolor.app.survey

import android.os.Looper
import com.abbott.adc.freestyle.mfs.us.R
import com.dalnovia.ss_android_sdk.SsSurvey
import com.dalnovia.ss_android_sdk.SsSurveyFragment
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
    fun theSurveyScreenClosesAFewSecondsAfterItsSurveyAnswers() {
        val activity = Robolectric.buildActivity(SurveyActivity::class.java).setup().get()
        val survey = activity.supportFragmentManager.findFragmentById(R.id.surveyFragment) as SsSurveyFragment
        survey.setSurvey(SsSurvey("survey.example", "token-1"))
        survey.shareData("""{"response":"done"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
    }
}
