/*
 * Lists the four stages a GATT link can be in, from disconnected through disconnecting.
 */
package com.meldalio.bluecandy.core.gatt.internal

enum class ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
}
