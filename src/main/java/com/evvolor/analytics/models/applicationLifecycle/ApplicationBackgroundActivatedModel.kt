/*
 * Builds the "Application Background Activated" analytic from a from-background flag and an
 * AnalyticForegroundType. Each read of extraProperties creates a new Properties and copies in the
 * type's source, silent push id, background process name and location process name.
 */
package com.evvolor.analytics.models.applicationLifecycle

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

internal class ApplicationBackgroundActivatedModel(
    private val isFromBackground: Boolean,
    private val foregroundType: AnalyticForegroundType
) : AppAnalytic {

    override val eventName: String
        get() {
            return "Application Background Activated"
        }

    override val extraProperties: Properties
        get() {
            val props = Properties()
            props.putValue("object", "application")
            props.putValue("from_background", isFromBackground)
            props.putValue("source", foregroundType.source)
            // Fields the foreground subtype leaves unset still reach putValue, as null.
            props.putValue("silent_push_id", foregroundType.silentPushId)
            props.putValue("background_process_name", foregroundType.backgroundProcessName)
            props.putValue("location_process_name", foregroundType.locationProcessName)
            return props
        }

}
