/*
 * Launch type for an app-icon start; its notification and deep-link fields stay null.
 */
package com.evvolor.analytics.models.applicationLifecycle

class AppIconLaunchType : AnalyticLaunchType() {
    override val source: String = "app-icon"
}
