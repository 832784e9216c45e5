/*
 * Launch type for a notification start; it carries the notification id.
 */
package com.evvolor.analytics.models.applicationLifecycle

class NotificationLaunchType(
    override val notificationId: Int?
) : AnalyticLaunchType() {
    override val source: String = "notification"
}
