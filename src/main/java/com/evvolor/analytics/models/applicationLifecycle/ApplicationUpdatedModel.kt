/*
 * Reports an app update with the version and build from before and after it. All four strings are
 * set at construction and are non-null.
 */
package com.evvolor.analytics.models.applicationLifecycle

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

internal class ApplicationUpdatedModel(
    private val previousAppVersion: String,
    private val previousAppBuild: String,
    private val newAppVersion: String,
    private val newAppBuild: String
) : AppAnalytic {

    override val eventName: String
        get() {
            return "Application Updated"
        }

    /**
     * Each read builds a new Properties, so changes a caller makes to the returned map do not
     * reach later reads.
     */
    override val extraProperties: Properties
        get() {
            val props = Properties()
            props.putValue("object", "application")
            props.putValue("previous_version", previousAppVersion)
            props.putValue("previous_build", previousAppBuild)
            props.putValue("new_version", newAppVersion)
            props.putValue("new_build", newAppBuild)
            return props
        }

}
