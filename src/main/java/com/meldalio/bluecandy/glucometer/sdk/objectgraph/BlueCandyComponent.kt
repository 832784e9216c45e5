/*
 * Dagger component that joins the four modules into one graph, injects fields into the connection
 * controller and scanning manager, and exposes the time-sync component that DaggerInjector hands
 * to the shared Injector.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph

import com.meldalio.bluecandy.android.objectgraph.TimeSyncComponent
import com.meldalio.bluecandy.glucometer.sdk.connection.DeviceConnectionController
import com.meldalio.bluecandy.glucometer.sdk.pairing.LeScanningManager
import dagger.Component

@Component(modules = arrayOf(
        CoreModule::class,
        HardwareModule::class,
        BluecandyModule::class,
        ConnectedDevicesModule::class
))
interface BlueCandyComponent {

    fun inject(controller: DeviceConnectionController)

    fun inject(manager: LeScanningManager)

    fun getTimeSyncComponent(): TimeSyncComponent
}
