/*
 * Foreground cause for a background process; it carries that process's name.
 */
package com.evvolor.analytics.models.applicationLifecycle

class BackgroundProcessForegroundType(
    override val backgroundProcessName: String?
) : AnalyticForegroundType() {
    override val source: String = "background-process"
}
