/*
 * Granularity of a granted permission; segmentValue is sent as "level".
 */
package com.evvolor.analytics.models.permissions

enum class PermissionLevel(val segmentValue: String) {
    LOCATION_PRECISE("precise"),
    LOCATION_APPROXIMATE("approximate"),
    ALWAYS("always"),
}
