package com.meldalio.bluecandy.api.gatt.deviceconnection

import com.meldalio.bluecandy.api.errors.ErrorInfo
import kotlinx.coroutines.flow.Flow

/**
 * Manages Android's auto-connect state for a BLE device.
 */
public interface DeviceAutoConnectManager {
    /**
     * Enable auto-connect.
     */
    public fun enable()

    /**
     * Disable auto-connect.
     */
    public fun disable()

    /**
     * Emits connect failures.
     */
    public val errors: Flow<ErrorInfo>
}
