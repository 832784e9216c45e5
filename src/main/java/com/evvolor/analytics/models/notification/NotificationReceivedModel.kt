/*
 * Records that a notification arrived. The id goes under "name", the source enum is sent as its
 * segmentValue string, the silent flag as a boolean and the payload as a raw string, all in a
 * Properties map built anew on each read.
 */
package com.evvolor.analytics.models.notification

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

class NotificationReceivedModel(
    private val notificationId: String,
    private val source: NotificationType,
    private val isSilent: Boolean,
    private val payload: String,
) : AppAnalytic {

    override val eventName: String
        get() = "Notification Received"

    override val extraProperties: Properties
        get() {
            val properties = Properties()

            properties.putValue("object", "notification")
            properties.putValue("name", notificationId)
            properties.putValue("source", source.segmentValue)
            properties.putValue("is_silent", isSilent)
            properties.putValue("payload", payload)

            return properties
        }
}
