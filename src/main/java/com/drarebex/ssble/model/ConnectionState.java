/*
 * Names the states a device link can be in, including reconnection.
 */
package com.drarebex.ssble.model;

public enum ConnectionState {
    RECONNECTION,
    STATE_CONNECTED,
    STATE_DISCONNECTED,
    STATE_CONNECT_FAILURE,

}
