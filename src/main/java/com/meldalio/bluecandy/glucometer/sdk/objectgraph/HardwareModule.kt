/*
 * Registers seven glucometer type IDs in four device configs; each config uses the same injected
 * controller producer as its controller factory and the same five-second reconnect delay.
 * HardwareModule exposes the result as the graph's DeviceConfigSet, which BluecandyModule passes
 * into the Bluecandy builder.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph

import com.meldalio.async.coroutine.Timespan
import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.glucometer.sdk.connection.GlucometerControllerProducer
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit

@Module
class HardwareModule {

    @Provides
    fun providesDeviceControllerFactorySet(glucometerControllerProducerCreator: GlucometerControllerProducer): DeviceConfigSet = DeviceConfigSet.Builder().addGlucometerDeviceConfigs(glucometerControllerProducerCreator).build()
}

fun DeviceConfigSet.Builder.addGlucometerDeviceConfigs(
    creator: GlucometerControllerProducer,
): DeviceConfigSet.Builder {
    // One Timespan instance is shared by all four configs.
    val defaultReconnectDelay = Timespan(5L, TimeUnit.SECONDS)
    // extend adds to this builder and returns it, so the function can be chained before build().
    return extend {
        deviceConfig {
            typeIds("AccuChekAviva", "AccuChekGuide", "AccuChekGuideMe", "AccuChekPerforma")
            deviceControllerFactory = creator
            reconnectDelay = defaultReconnectDelay
        }
        deviceConfig {
            typeIds("AccuChekInstant")
            deviceControllerFactory = creator
            reconnectDelay = defaultReconnectDelay
        }
        deviceConfig {
            typeIds("AccuChekMobile")
            deviceControllerFactory = creator
            reconnectDelay = defaultReconnectDelay
        }
        deviceConfig {
            typeIds("ExactaGlance", "ReliOnPlatinum")
            deviceControllerFactory = creator
            reconnectDelay = defaultReconnectDelay
        }
    }
}
