/*
 * Three phases of a scale connection, sent to onConnectionStateChange.
 */
package com.evvolor.iscale;

public enum ConnectionState {
    scan, pair, fetch
}
