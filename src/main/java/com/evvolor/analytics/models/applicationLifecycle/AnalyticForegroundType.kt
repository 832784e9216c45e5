/*
 * Sealed cause of a foreground event, read field by field by ApplicationBackgroundActivatedModel.
 */
package com.evvolor.analytics.models.applicationLifecycle

sealed class AnalyticForegroundType {
    abstract val source: String

    open val silentPushId: Int? = null

    // when source is <background-process>
    abstract val backgroundProcessName: String?

    open val locationProcessName: String? = null
}
