/*
 * Describes a tap on the notification itself: a fixed event name plus a new Properties, built on
 * each read, that carries object "notification" and the notification id under "name".
 */
package com.evvolor.analytics.models.notification

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

class NotificationPressedModel(
    private val notificationId: String,
) : AppAnalytic {

    override val eventName: String
        get() = "Notification Pressed"

    override val extraProperties: Properties
        get() {
            val properties = Properties()

            properties.putValue("object", "notification")
            properties.putValue("name", notificationId)

            return properties
        }
}
