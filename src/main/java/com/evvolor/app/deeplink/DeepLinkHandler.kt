/*
 * Routes an incoming deep-link Intent to the command that DeepLinkCommandFactory picks for its
 * URI, passing this handler along. Implementers override empty default hooks for domains, URLs,
 * screen redirects and error popups. Success and reported failures send the link to Segment and
 * then send an app-opened event that carries the link as its launch type.
 */
package com.evvolor.app.deeplink

import android.content.Intent
import android.net.Uri
import com.evvolor.analytics.models.applicationLifecycle.ApplicationOpenedModel
import com.evvolor.analytics.models.applicationLifecycle.DeepLinkLaunchType
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.core.analytics.AnalyticsApplication
import com.evvolor.app.deeplink.command.DeepLinkCommandFactory
import com.evvolor.app.deeplink.model.Action
import com.evvolor.app.deeplink.model.Domain
import com.evvolor.app.deeplink.model.FailureReason
import com.evvolor.app.deeplink.model.Screen
import com.evvolor.core.utils.iflet
import java.util.HashMap

interface DeepLinkHandler {
    fun deepLinkDomain(uri: Uri, domain: Domain, action: Action?) {}

    fun deepLinkErrorHandling(pair: Pair<String, Array<android.util.Pair<String, String>>?>?) {}

    fun deepLinkOpenUrl(host: String? = null, url: String, segment: String, params: HashMap<String, String>? = null, fallback: String? = null) {}

    fun deepLinkScreenRedirect(screen: Screen) {}

    fun handleDeepLink(intentExtra: Intent) {
        // An Intent without a data URI is ignored: no command runs and nothing is reported.
        intentExtra.data?.let { uri ->
            val command = DeepLinkCommandFactory.getCommand(uri)
            command.execute(uri, this)
        }
    }

    fun handleSuccess(uri: Uri) {
        Segment.reportDeepLink(uri.toString(), null, null)
        initReportAppOpened(uri.toString())
    }

    fun handleError(uri: String, reason: FailureReason?, shouldPopupError: Boolean = true) {
        // Only a non-null reason is reported to analytics. The popup below depends on
        // shouldPopupError alone, so it can appear even when the reason is null.
        reason?.let {
            Segment.reportDeepLink(uri, reason.reason, null)
            initReportAppOpened(uri)
        }
        shouldPopupError.iflet {
            deepLinkErrorHandling(
                "Deeplink fallback popup" to arrayOf(
                    android.util.Pair.create("deep_link", uri)
                )
            )
        }
    }

    /**
     * isFromBackground is read when this runs, so the event reflects the app state at the moment
     * the link is handled.
     */
    private fun initReportAppOpened(deepLink: String) {
        AnalyticsApplication.getInstance().sendReportAppOpened(
            null,
            openedModel = ApplicationOpenedModel(
                fromBackground = AnalyticsApplication.isFromBackground,
                launchType = DeepLinkLaunchType(deepLink, null)
            )
        )
    }

}
