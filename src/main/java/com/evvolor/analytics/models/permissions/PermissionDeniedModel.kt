/*
 * Reports a refused permission: the event carries object "permission" and the PermissionType's
 * segmentValue under "type", and unlike the granted event it has no level.
 */
package com.evvolor.analytics.models.permissions

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

class PermissionDeniedModel(
    private val permissionType: PermissionType,
) : AppAnalytic {

    override val eventName: String
        get() = "Permission Denied"

    override val extraProperties: Properties
        get() {
            val properties = Properties()

            properties.putValue("object", "permission")
            properties.putValue("type", permissionType.segmentValue)

            return properties
        }
}
