/*
 * Declares an interface for socket thread factories that has no members.
 */
package com.meldalio.bluecandy.android.socket

interface BluetoothSocketThreadFactory {}
