/*
 * Builds the data converter factory handed to Bluecandy, registering the core, device-information
 * and glucose converter sets in that order on a new DefaultDataConverterFactory.
 */
package com.meldalio.bluecandy.glucometer.sdk.objectgraph

import com.meldalio.bluecandy.api.gatt.dataconverters.CoreDataConverterSet
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory
import com.meldalio.bluecandy.api.gatt.dataconverters.DefaultDataConverterFactory
import com.meldalio.bluecandy.service.deviceinfo.DeviceInformationDataConverterSet
import com.meldalio.bluecandy.service.glucose.GlucoseDataConverterSet
import dagger.Module
import dagger.Provides

@Module
class ConnectedDevicesModule {

    @Provides
    fun providesDataConverterFactory(): DataConverterFactory = DefaultDataConverterFactory().apply {
        include(CoreDataConverterSet())
        include(DeviceInformationDataConverterSet())
        include(GlucoseDataConverterSet())
    }
}
