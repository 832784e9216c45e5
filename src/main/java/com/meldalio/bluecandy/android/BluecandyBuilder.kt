/*
 * Assembles a Bluecandy graph. It starts from a BluecandyImpl holding only the context. Each
 * setter replaces the held object with a copy that differs in one provider. build() returns
 * whatever object is held at that moment.
 */
package com.meldalio.bluecandy.android

import android.content.Context
import com.meldalio.async.coroutine.DispatcherProvider
import com.meldalio.async.rx.SchedulerProvider
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory

/**
 * Builds a Bluecandy graph; providers not set here keep BluecandyImpl's defaults.
 */
class BluecandyBuilder(context: Context) {

    /**
     * The object is created eagerly, so unset providers keep the defaults from BluecandyImpl.
     */
    private var bluecandy = BluecandyImpl(context)

    fun dispatcherProvider(provider: Bluecandy.Provider<DispatcherProvider, Unit>) = apply {
        bluecandy = bluecandy.copy(dispatcherProviderProvider = provider)
    }

    fun rxSchedulerProvider(provider: Bluecandy.Provider<SchedulerProvider, Unit>) = apply {
        bluecandy = bluecandy.copy(rxSchedulerProviderProvider = provider)
    }

    fun dataConverterFactory(provider: Bluecandy.Provider<DataConverterFactory, Unit>) = apply {
        bluecandy = bluecandy.copy(dataConverterFactoryProvider = provider)
    }

    fun deviceConfigSet(provider: Bluecandy.Provider<DeviceConfigSet, Unit>) = apply {
        bluecandy = bluecandy.copy(deviceConfigSetProvider = provider)
    }

    /**
     * Setters called after build() replace the builder's reference, not the object already
     * returned.
     */
    fun build(): Bluecandy = bluecandy
}
