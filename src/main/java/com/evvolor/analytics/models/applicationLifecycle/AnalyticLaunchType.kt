package com.evvolor.analytics.models.applicationLifecycle

/**
 * Optional fields default to null, so each subtype overrides only those tied to its own source.
 */
sealed class AnalyticLaunchType {
    // values: "app-icon"  "notification"  "deeplink"
    abstract val source: String

    // when source is <notification>
    open val notificationId: Int? = null

    // when source is <deeplink>
    open val deepLinkUrl: String? = null
    open val referringApplication: String? = null
}
