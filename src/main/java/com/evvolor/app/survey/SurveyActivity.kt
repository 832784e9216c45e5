/*
 * Shows the survey layout and, as the survey SDK's response listener, closes itself once a
 * response arrives.
 */
package com.evvolor.app.survey

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.abbott.adc.freestyle.mfs.us.R
import com.dalnovia.ss_android_sdk.OnSsResponseEventListener
import com.evvolor.logger.Logger

import org.json.JSONObject

class SurveyActivity : AppCompatActivity(), OnSsResponseEventListener {
    private val TAG = "SurveyActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)
    }

    override fun onSsResponseEvent(jsonObject: JSONObject) {
        Logger.i(TAG, "onSsResponseEvent()")
        // Posts the finish to the main looper with a 3000 ms delay, so the screen stays up three
        // seconds after the response.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 3000)

    }
}
