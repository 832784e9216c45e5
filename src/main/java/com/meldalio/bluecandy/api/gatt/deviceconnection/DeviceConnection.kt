/*
 * Declares a device connection that can be told to auto-connect, which may throw
 * BluetoothException, can be closed, and reports errors as a flow.
 */
package com.meldalio.bluecandy.api.gatt.deviceconnection

import com.meldalio.bluecandy.api.BluetoothException
import com.meldalio.bluecandy.api.errors.ErrorInfo
import kotlinx.coroutines.flow.Flow

public interface DeviceConnection {

    public val errors: Flow<ErrorInfo>

    @Throws(BluetoothException::class)
    public fun autoConnect()

    public fun close()

    public enum class State {
        Pending,
        Ready,
        Disconnected,
    }
}
