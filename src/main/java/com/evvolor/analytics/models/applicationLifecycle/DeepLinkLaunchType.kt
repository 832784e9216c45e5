/*
 * Launch type for a deep-link start; it carries the URL and the referring application.
 */
package com.evvolor.analytics.models.applicationLifecycle

class DeepLinkLaunchType(
    override val deepLinkUrl: String?,
    override val referringApplication: String?
) : AnalyticLaunchType() {
    override val source: String = "deeplink"
}
