/*
 * Reports a fresh install, tagged with the version and build strings given at construction. Each
 * read of extraProperties builds a new Properties with "object", "version" and "build".
 */
package com.evvolor.analytics.models.applicationLifecycle

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

internal class ApplicationInstalledModel(
    private val version: String,
    private val build: String
) : AppAnalytic {

    override val eventName: String
        get() {
            return "Application Installed"
        }

    override val extraProperties: Properties
        get() {
            val props = Properties()
            props.putValue("object", "application")
            props.putValue("version", version)
            props.putValue("build", build)
            return props
        }

}
