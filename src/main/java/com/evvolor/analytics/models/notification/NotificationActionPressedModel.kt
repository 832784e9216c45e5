/*
 * Builds the analytic for a press on a notification action by mapping the constructor values to
 * Segment property keys: the notification id goes under "name", the interaction id under
 * "action_id" and the button name under "action_name", next to the fixed object "notification".
 */
package com.evvolor.analytics.models.notification

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

/**
 * Tracks a press on a notification action; interactionId may be null and is still passed.
 */
class NotificationActionPressedModel(
    private val notificationId: String,
    private val buttonName: String,
    private val interactionId: String?,
) : AppAnalytic {

    override val eventName: String
        get() = "Notification Action Pressed"

    override val extraProperties: Properties
        get() {
            val properties = Properties()

            properties.putValue("object", "notification")
            properties.putValue("name", notificationId)
            properties.putValue("action_id", interactionId)
            properties.putValue("action_name", buttonName)

            return properties
        }
}
