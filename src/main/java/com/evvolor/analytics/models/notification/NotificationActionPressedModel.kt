package com.evvolor.analytics.models.notification

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

/**
 * Tracks a press on a notification action; actionId may be null and is still passed.
 */
class NotificationActionPressedModel(
    private val notificationId: String,
    private val actionName: String,
    private val actionId: String?,
) : AppAnalytic {

    override val eventName: String
        get() = "Notification Action Pressed"

    override val extraProperties: Properties
        get() {
            val properties = Properties()

            properties.putValue("object", "notification")
            // The notification id goes under the key name.
            properties.putValue("name", notificationId)
            properties.putValue("action_id", actionId)
            properties.putValue("action_name", actionName)

            return properties
        }
}
