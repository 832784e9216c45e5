/*
 * Builds the "Application Opened" analytic from a from-background flag and an AnalyticLaunchType.
 * Each read copies the launch type's source and its notification and deep-link fields into a new
 * Properties.
 */
package com.evvolor.analytics.models.applicationLifecycle

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

internal class ApplicationOpenedModel(
    private val fromBackground: Boolean,
    private val launchType: AnalyticLaunchType
): AppAnalytic {

    override val eventName: String
        get() {
            return "Application Opened"
        }

    override val extraProperties: Properties
        get() {
            val props = Properties()
            props.putValue("object", "application")
            props.putValue("from_background", fromBackground)
            props.putValue("source", launchType.source)
            // An AppIconLaunchType leaves all three of these null. A NotificationLaunchType fills
            // only notification_id, and a DeepLinkLaunchType fills only the two deep-link keys.
            props.putValue("notification_id", launchType.notificationId)
            props.putValue("deeplink_url", launchType.deepLinkUrl)
            props.putValue("deeplink_referring_application", launchType.referringApplication)
            return props
        }
}
