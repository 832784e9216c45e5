/*
 * Describes a screen view whose event name is the screen name the caller gives;
 * extraMetadataProperties is optional and defaults to null, while extraProperties always holds
 * object "screen".
 */
package com.evvolor.analytics.models.screen

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

class ScreenViewedModel(
    private val appScreenName: String,
    override val extraMetadataProperties: Properties? = null,
) : AppAnalytic {

    override val eventName: String
        get() = appScreenName ?: "Screen Viewed"

    override val extraProperties: Properties
        get() {
            val properties = Properties()
            properties.putValue("object", "screen")
            return properties
        }
}
