/*
 * Supplies Android-backed dispatcher and scheduler providers, builds a Bluecandy from them
 * together with the converter factory and device config set bound by the other modules, and then
 * exposes three of its parts as separate bindings. Dagger resolves the parameters of each provider
 * method from the rest of the graph, so providesBluecandy can only run once the converter factory
 * and config set can be produced.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph

import android.content.Context
import com.meldalio.async.coroutine.AndroidDispatcherProvider
import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.async.rx.AndroidSchedulerProvider
import com.meldalio.async.rx.SchedulerProvider
import com.meldalio.async.rx.TimerFactory
import com.meldalio.bluecandy.android.Bluecandy
import com.meldalio.bluecandy.android.BluecandyBuilder
import com.meldalio.bluecandy.android.invoke
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory
import com.meldalio.bluecandy.api.gatt.deviceconnection.DeviceConnectionManager
import com.meldalio.bluecandy.core.scanning.LeScanner
import dagger.Module
import dagger.Provides

@Module
class BluecandyModule {

    @Provides
    fun providesDispatcherProvider(): DispatcherProvider = AndroidDispatcherProvider()

    @Provides
    fun providesSchedulerProvider(): SchedulerProvider = AndroidSchedulerProvider()

    @Provides
    fun providesBluecandy(context: Context,
                          dispatcherProvider: DispatcherProvider,
                          schedulerProvider: SchedulerProvider,
                          dataConverterFactory: DataConverterFactory,
                          deviceConfigSet: DeviceConfigSet): Bluecandy =
            BluecandyBuilder(context)
                    .dispatcherProvider(Bluecandy.Provider { dispatcherProvider })
                    .rxSchedulerProvider(Bluecandy.Provider { schedulerProvider })
                    .dataConverterFactory(Bluecandy.Provider { dataConverterFactory })
                    .deviceConfigSet(Bluecandy.Provider { deviceConfigSet })
                    .build()

    /**
     * The connection manager, timer factory and scanner are each read from the Bluecandy passed
     * in, not built on their own.
     */
    @Provides
    fun providesDeviceConnectionManager(bluecandy: Bluecandy): DeviceConnectionManager = bluecandy.deviceConnectionManager

    @Provides
    fun providesTimerFactory(bluecandy: Bluecandy): TimerFactory = bluecandy.rxTimerFactory

    @Provides
    fun providesLeScanner(bluecandy: Bluecandy): LeScanner = bluecandy.leScannerRx
}
