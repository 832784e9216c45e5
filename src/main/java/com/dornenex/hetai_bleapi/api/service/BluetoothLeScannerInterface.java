/*
 * Contract for scanners that start or stop a BLE scan with a timeout.
 */
package com.dornenex.hetai_bleapi.api.service;

public abstract class BluetoothLeScannerInterface {
    public abstract void scanLeDevice(int timeout, final boolean enable);
}
