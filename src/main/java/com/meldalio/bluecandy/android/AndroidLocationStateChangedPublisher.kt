/*
 * Publishes whether device location is on. Each collection registers its own provider-change
 * receiver, emits the current state and unregisters on cancellation, and equal consecutive values
 * are dropped.
 */
package com.meldalio.bluecandy.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import com.meldalio.bluecandy.api.LocationStateChangedPublisher
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Each collector first gets the current location state, then the state after every provider
 * change.
 */
class AndroidLocationStateChangedPublisher(
    private val context: Context,
    private val locationProvider: LocationProvider,
) : LocationStateChangedPublisher {

    override val state: Flow<Boolean>
        get() = callbackFlow {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The broadcast carries no on or off value here, so the state is asked again.
                    // Broadcasts that leave it unchanged are then dropped by distinctUntilChanged.
                    trySend(locationProvider.isLocationEnabled)
                }
            }
            // The receiver is registered before the first read, so a change in between still
            // produces an emission.
            context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
            trySend(locationProvider.isLocationEnabled)
            awaitClose { context.unregisterReceiver(receiver) }
        }.distinctUntilChanged()
}
