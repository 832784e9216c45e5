/*
 * Adds discovery, Bluetooth, permission and connection-state events to the basic result callback.
 */
package com.evvolor.iscale;

public interface ScaleCallback extends BasicScaleCallback {
    void onAnother(String name, String address);
    void onBluetoothTurnOnRequire();
    void onLocationPermissionMissing();
    void onConnectionStateChange(ConnectionState connectionState);
}
