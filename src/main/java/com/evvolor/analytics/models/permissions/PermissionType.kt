/*
 * Permissions tracked by these events; each segmentValue is sent under "type".
 */
package com.evvolor.analytics.models.permissions

enum class PermissionType(val segmentValue: String) {
    LOCATION("location"),
    CALENDAR("calendar"),
    NOTIFICATIONS("notifications"),
    ACTIVITY("activity"),
    BATTERY("battery"),
    CAMERA("camera"),
}
