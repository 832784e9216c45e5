/*
 * Describes the login-success analytic: a fixed event name and a new Properties holding only
 * object "login", rebuilt on every read of extraProperties.
 */
package com.evvolor.analytics.models.events

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

/**
 * Analytic model for the login success.
 */
class LoginSuccessEvent : AppAnalytic {

    override val eventName: String
        get() = "Login succeeded"

    override val extraProperties: Properties
        get() {
            val properties = Properties()
            properties.putValue("object", "login")
            return properties
        }
}
