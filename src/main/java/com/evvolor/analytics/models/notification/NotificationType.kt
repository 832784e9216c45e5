/*
 * Notification origins; segmentValue is the string sent as the "source" property.
 */
package com.evvolor.analytics.models.notification

enum class NotificationType(val segmentValue: String) {
    REMOTE("remote"),
    LOCAL("local"),
}
