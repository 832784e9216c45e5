package com.meldalio.bluecandy.api.gatt.deviceconnection

public interface DeviceConnection {

    /**
     * Lifecycle states of one device connection, matching the values in Protocol.State.
     */
    public enum class State {
        Pending,
        Ready,
        Disconnected,
    }
}
