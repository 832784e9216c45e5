package com.ixtaren.internal.pilgrim

import android.content.Context
import android.os.BatteryManager
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.util.m.DeviceState
import com.ixtaren.pilgrim.LocationType
import pilgrim.sdk.core.location.LocationMatcher

/**
 * What the device and the known regions say about one location.
 */
class LocationValidator(
    private val context: Context,
    private val settings: ConfigChangeDetector,
    private val location: FoursquareLocation
) {
    /** Battery level in percent. */
    fun batteryLevel(): Int = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?)
        ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: 100

    /** The battery can take the normal polling rate: charging, or above the low level. */
    fun isBatteryOk(): Boolean = DeviceState.getInstance().isCharging(context) || batteryLevel() > LOW_BATTERY_PERCENT

    fun locationType(): LocationType = LocationMatcher.match(context, location)?.locationType() ?: LocationType.UNKNOWN

    fun searchInput(): Map<String, String> = mapOf(
        "battery" to batteryLevel().toString(),
        "charging" to DeviceState.getInstance().isCharging(context).toString()
    )

    companion object {
        private const val LOW_BATTERY_PERCENT = 15
    }
}
