/*
 * Pairs a scanned device with its signal strength, raw advertisement bytes and time of discovery,
 * and exposes the device's address and name.
 */
package com.dornenex.hetai_bleapi.api.bean;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/**
 * A device found by the scanner, with the advertisement it was found by.
 */
public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /**
     * Android guards the device name with the Bluetooth connect permission, so the caller must
     * hold it before calling getName.
     */
    @SuppressLint("MissingPermission")
    public String getName() {
        return device.getName();
    }
}
