package com.ixtaren.pilgrim

import com.ixtaren.api.FoursquareLocation

/**
 * One diagnostic entry of the debug log, filled while a location is processed.
 */
interface PilgrimLogEntry {
    fun setDidPingServer(didPingServer: Boolean)

    fun addNote(note: String?)

    fun getLocation(): FoursquareLocation

    fun getMotion(): String?

    fun getTrigger(): String?

    fun setBatteryLevel(batteryLevel: Int)

    fun setLocationInfo(location: FoursquareLocation)

    fun setMotionStatus(trigger: String?, speed: Double, motion: String?, stopAlgorithm: String?)
}
