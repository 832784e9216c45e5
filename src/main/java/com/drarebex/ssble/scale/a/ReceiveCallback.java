/*
 * Callback for a device's raw received bytes and connection events, keyed by address.
 */
package com.drarebex.ssble.scale.a;

public interface ReceiveCallback {

    void onReceivedValue(String name,String address, byte[] values);

    void onConnected(String address);
}
