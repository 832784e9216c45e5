/*
 * Reports a granted permission with its type and an optional level. When permissionLevel is null,
 * the safe call yields null, so putValue receives null for "level" while "type" is still sent.
 */
package com.evvolor.analytics.models.permissions

import com.segment.analytics.Properties
import com.evvolor.analytics.segment.AppAnalytic

class PermissionGrantedModel(
    private val permissionType: PermissionType,
    private val permissionLevel: PermissionLevel?,
) : AppAnalytic {

    override val eventName: String
        get() = "Permission Granted"

    override val extraProperties: Properties
        get() {
            val properties = Properties()

            properties.putValue("object", "permission")
            properties.putValue("type", permissionType.segmentValue)
            properties.putValue("level", permissionLevel?.segmentValue)

            return properties
        }
}
