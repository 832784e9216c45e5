/*
 * Reports that a permission was asked for, carrying object "permission" and the type's
 * segmentValue under "type", the same pair the denied event sends, told apart only by eventName.
 */
package com.evvolor.analytics.models.permissions

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

class PermissionRequestModel(
    private val permissionType: PermissionType,
) : AppAnalytic {

    override val eventName: String
        get() = "Permission Request"

    override val extraProperties: Properties
        get() {
            val properties = Properties()

            properties.putValue("object", "permission")
            properties.putValue("type", permissionType.segmentValue)

            return properties
        }
}
