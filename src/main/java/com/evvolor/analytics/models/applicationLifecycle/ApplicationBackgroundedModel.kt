/*
 * Reports the app moving to the background. The event name is fixed, and each read builds a new
 * Properties holding only "object" set to "application".
 */
package com.evvolor.analytics.models.applicationLifecycle

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

internal class ApplicationBackgroundedModel : AppAnalytic {

    override val eventName: String
        get() {
            return "Application Backgrounded"
        }

    override val extraProperties: Properties
        get() {
            val props = Properties()
            props.putValue("object", "application")
            return props
        }

}
