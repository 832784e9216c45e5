/*
 * Final onboarding screen. It shows a progress bar and, after a fixed delay, advances by calling
 * nextSelected() with no user input. If the after-login digital consent sub-feature is available,
 * it also stores that the consent screen should not be shown. The delayed step is removed in
 * onDestroyView, so leaving the screen early stops the automatic advance.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.DigitalConsentFeatureInstance
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.core.Core
import kotlinx.android.synthetic.main.ob_exit_layout.*

class OBExitScreenFragment : OBBaseFragment(R.layout.ob_exit_layout) {
    override fun getAppScreenName() = "Exit"

    // Bound to the main looper so the delayed nextSelected() runs on the UI thread.
    private val exitHandler = Handler(Looper.getMainLooper())
    private val nextRunnable = Runnable { nextSelected() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initProgressbar()
        if (DigitalConsentFeatureInstance.isSubFeatureAvailable(DigitalConsentFeatureInstance.DigitalConsentAfterLogin)) {
            Core.getInstance().sharedPreferences.edit().putBoolean("KEY_SHOULD_SHOW_CONSENT", false)
                .apply()
        }

        // In screen variation 2, the icon and celebration image are hidden and only the progress
        // bar stays.
        if (screenVariation == 2) {
            icIcon?.hide()
            celebrateImg?.hide()
        }
    }

    private fun initProgressbar() {
        analyzeProgressbar.show()

        // Move on automatically after the progress animation
        exitHandler.postDelayed(
            nextRunnable,
            3000
        )
    }

    override fun onDestroyView() {
        // Removed before the view is torn down, so a pending step cannot navigate from a destroyed
        // view.
        exitHandler.removeCallbacks(nextRunnable)
        super.onDestroyView()
    }
}
