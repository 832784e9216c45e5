/*
 * Wires the home activity's long-lived hooks: forced logout on an invalid session, the report
 * result launcher that shows a confirmation bar, and work rerun on app resume. Everything goes
 * through registerServices, which its annotation limits to API 26 and above.
 */
package com.evvolor.app.hp.handler

import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.meals.ui.ReportCallback
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.hp.HomePageActivity
import com.evvolor.app.settings.LogoutManager.Companion.registerForceLogoutByInvalidSession
import com.evvolor.app.util.lifecycle.runOnAppResume
import com.evvolor.app.version.checkVersions
import com.evvolor.app.view.EvvolorBar
import com.evvolor.logger.Logger

@RequiresApi(Build.VERSION_CODES.O)
fun HomePageActivity.registerServices() {
    registerSessionEjection()
    registerReportSuccessListener(this)
    // The block refreshes educational recommendations and topics and checks the app version each
    // time runOnAppResume invokes it.
    runOnAppResume {
        EducationalRecommendationsManager.fetchData()
        educationalViewModel.fetchTopics()
        checkVersions(this, packageName)
    }
}

private fun registerReportSuccessListener(
    activity: HomePageActivity
) {
    // The launcher is stored on the activity so that report screens can be started through it. On
    // a successful result, the bar is shown anchored to the logo container inside the home
    // fragment's view.
    activity.successfulResultLauncher = ReportCallback.registerLauncher(
        activity,
        { segmentItem ->
            Logger.d("HomePageActivity", "registerLauncher ok callback show BAR")
            val targetBarView =
                activity.findViewById<View>(R.id.fragment_home).findViewById<View>(R.id.logoContainer)
            EvvolorBar.show(activity, segmentItem, targetBarView)
        }
    )
}

private fun HomePageActivity.registerSessionEjection() {
    // Delegates to the logout manager held by the activity.
    logoutManager.registerForceLogoutByInvalidSession()
}
