/*
 * Welcome screen that sends the user on to a stored onboarding flow or, through its get-started
 * button, to login. onCreate checks two preference keys and wires the button. It also sets
 * right-to-left text direction when the dictionary asks for it and schedules a version check
 * through runOnAppResume.
 */
package com.evvolor.app.onboarding.welcome

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.evvolor.app.R
import com.evvolor.app.EvvolorActivity
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.onboarding.OnboardingFlowActivity
import com.evvolor.app.onboarding.ShortOnboardingActivity
import com.evvolor.app.presentation.login.model.LoginConfiguration
import com.evvolor.app.util.lifecycle.runOnAppResume
import com.evvolor.app.version.checkVersions
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

/**
 * Welcome activity; resumes a stored onboarding flow or leads to login
 */
internal class WelcomeOnboardingActivity : EvvolorActivity(com.abbott.adc.freestyle.mfs.us.R.layout.welcome_onboarding_layout) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the presence of each key is tested, not its value. The two checks run
        // independently, so when both keys are stored the full flow is started and then the short
        // one.
        evvolorPreferences.getString("FLOW_MODEL",null)?.let { navigateToOnboardingActivity() }
        evvolorPreferences.getString("FLOW_MODEL_SOB",null)?.let { navigateToShortOnboardingActivity() }
        findViewById<DictionaryButton>(R.id.getStarted).setOnClickListener { navigateToLoginActivity() }
        forceTextDirection()
        runOnAppResume {
            checkVersions(this, packageName)
        }
    }

    private fun forceTextDirection() {
        // Only the message and title views are changed, and in left-to-right locales they keep
        // their layout default.
        if (Dictionary.isRtl()) {
            findViewById<DictionaryTextView>(R.id.messageTv).run {
                textDirection = View.TEXT_DIRECTION_RTL
            }
            findViewById<DictionaryTextView>(R.id.titleTv).run {
                textDirection = View.TEXT_DIRECTION_RTL
            }
        }
    }

    private fun navigateToLoginActivity() {
        startActivity(LoginConfiguration.getLoginIntent(this))
    }

    private fun navigateToOnboardingActivity() {
        startActivity(Intent(this, OnboardingFlowActivity::class.java))
    }
    private fun navigateToShortOnboardingActivity() {
        startActivity(Intent(this, ShortOnboardingActivity::class.java))
    }
    //endregion

    //region Base methods
    override val TAG: String = "Welcome"

    /**
     * Returns the same string as TAG.
     */
    override fun getAppScreenName(): String = "Welcome"
    //endregion
}
