package com.ixtaren.internal.network.response

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.internal.api.types.NotificationConfig
import com.ixtaren.internal.api.types.PilgrimConfig

/**
 * What every response of the SDK's server may carry besides its own payload.
 */
open class BasePilgrimResponse : FoursquareType {
    val pilgrimConfig: PilgrimConfig? = null
    val notificationConfig: NotificationConfig? = null
    val notificationConfigChecksum: String? = null
    val geofenceChecksum: String? = null
    val userState: UserStateResponse? = null
    private val matchedTrigger: Boolean = false
    private val shutdown: Boolean = false

    fun hasMatchedTrigger(): Boolean = matchedTrigger

    /** The server tells the SDK to stop. */
    fun needsShutdown(): Boolean = shutdown
}
