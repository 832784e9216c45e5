/*
 * Exposes a connection's state as a StateFlow of PENDING, CONNECTED or DISCONNECTED, with output
 * and input streams and disconnect.
 */
package com.meldalio.bluecandy.api.socket

import kotlinx.coroutines.flow.StateFlow
import java.io.InputStream
import java.io.OutputStream

interface BluetoothSocketConnection {

    val state: StateFlow<State>
    val output: OutputStream
    fun input(): InputStream

    fun disconnect()

    enum class State {
        PENDING, CONNECTED, DISCONNECTED
    }
}
