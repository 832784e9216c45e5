package com.meldalio.bluecandy.glucometer.sdk.objectgraph

import com.meldalio.bluecandy.api.gatt.config.DeviceConfigSet
import com.meldalio.bluecandy.glucometer.sdk.connection.GlucometerControllerProducer
import dagger.Module
import dagger.Provides

@Module
class HardwareModule {

    /**
     * Dagger must be able to supply a GlucometerControllerProducer for this config set to build.
     */
    @Provides
    fun providesDeviceControllerFactorySet(glucometerControllerProducerCreator: GlucometerControllerProducer): DeviceConfigSet = DeviceConfigSet.Builder().addGlucometerDeviceConfigs(glucometerControllerProducerCreator).build()
}
