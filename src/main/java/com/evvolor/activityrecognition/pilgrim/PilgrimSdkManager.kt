/*
 * Holds a single PilgrimAdapter and exposes it to Java callers as a static instance() and
 * getInstance().
 */
package com.evvolor.activityrecognition.pilgrim

object PilgrimSdkManager {

    private val adapter = PilgrimAdapter()

    @JvmStatic
    val instance: PilgrimAdapter
        @JvmName("instance") get() = adapter

    @JvmStatic
    fun getInstance(): PilgrimAdapter = adapter

}
