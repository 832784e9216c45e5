/*
 * Carries the educational popup's content from a notification to the web page. saveData stores the
 * notification and parses its extra data into the in-memory content, and show hands that content's
 * text keys to a new EducationalJourneyPopUp. The popup's start button calls openItem, which opens
 * the page and clears the content, and dismissing the popup clears it too.
 */
package com.evvolor.app.educational.journey

import android.app.NotificationManager
import android.content.Context

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.firebase.notifications.popup.InAppPopupData
import com.evvolor.app.firebase.notifications.popup.InAppPopupRepository
import com.evvolor.app.presentation.login.sso.SSOLoginActivity
import com.evvolor.app.webview.WebActivity
import com.evvolor.core.Core
import com.evvolor.logger.Logger

object EducationalPopupManager : InAppPopupRepository {
    override val dataKey: String get() { return "EDUCATIONAL_JOURNEY_POPUP_DATA" }
    private var data: EducationalJourneyPopupData? = null

    fun saveData(data: InAppPopupData?) {
        data?.let {
            saveDataLocally(it)

            // Parse popup data from extra data unless it is blank
            if (!it.extraData.isNullOrBlank()) {
                // A blank extraData leaves any content parsed earlier in place.
                this.data = Gson().fromJson(it.extraData, EducationalJourneyPopupData::class.java)
            }
        }
    }

    fun clearData() {
        data = null
        clearDataLocally()
    }

    fun usePending(context: Context, childFragmentManager: FragmentManager) {
        // Show the popup for a pending notification, if any
        getData()?.let {
            Logger.d("EducationalPopupManager", "showing popup from entering app when notification is pending")
            saveData(it)
            show(childFragmentManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE).let { it as NotificationManager }.cancel(it.id)
        }

        // Only the stored copy is removed here; the parsed content stays in memory so the popup's
        // start button can still open it.
        clearDataLocally()
    }

    fun show(childFragmentManager: FragmentManager) {
        val popup = EducationalJourneyPopUp()

        // Set arguments for a popup
        popup.arguments = bundleOf(EducationalJourneyPopUp.HEADER_KEY to data?.headerKey, EducationalJourneyPopUp.BODY_KEY to data?.bodyKey)

        popup.show(childFragmentManager, "EducationalJourney")
    }

    /**
     * This method opens journey content
     */
    fun openItem(context: Context) {
        val url = data?.url
        data?.let {
            if (url != null) {
                // Report analytics for the CTA button
                Segment.reportButton("educational content", android.util.Pair.create("content_id", it.id))

                // SSO sessions send their stored access token as a bearer authorization header;
                // other sessions open the page without extra headers.
                val header: HashMap<String, String>? = if (SSOLoginActivity.isUsingSSO(context)) {
                    hashMapOf("authorization" to "bearer ${Core.instance.sharedPreferences.getString("login_sso_access_token", "")}")
                } else {
                    null
                }

                // Open educational content
                WebActivity.openWebPage(context, it.title, url, "Lessons Webpage", header)
            }
        }

        // Runs even when nothing was opened, so each call leaves no content behind.
        clearData()
    }
}
