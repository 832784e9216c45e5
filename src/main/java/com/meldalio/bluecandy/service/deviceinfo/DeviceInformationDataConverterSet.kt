/*
 * Ties the SystemId type to SystemIdDataConverter inside this converter set, registering it when
 * the set's onCreate hook runs.
 */
package com.meldalio.bluecandy.service.deviceinfo

import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterSet
import com.meldalio.bluecandy.service.deviceinfo.systemid.SystemId
import com.meldalio.bluecandy.service.deviceinfo.systemid.SystemIdDataConverter

internal class DeviceInformationDataConverterSet : DataConverterSet() {

    override fun onCreate() {
        add(SystemId::class, SystemIdDataConverter())
    }

}
