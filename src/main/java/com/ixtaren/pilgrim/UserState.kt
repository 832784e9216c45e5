package com.ixtaren.pilgrim

/**
 * The server's view of the user, one value per component.
 */
data class UserState(
    val movement: String?,
    val motion: String?,
    val locationPermission: String?,
    val bluetoothEnabled: String?,
    val locationEnabled: String?,
    val locationContinuity: String?,
    val locationSignal: String?
) {
    enum class Component {
        MOVEMENT, MOTION, LOCATION_PERMISSION, BLUETOOTH_ENABLED, LOCATION_ENABLED, LOCATION_CONTINUITY, LOCATION_SIGNAL
    }
}
