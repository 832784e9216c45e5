/*
 * Registers the Glucose service's value converters into the converter set when the set is created,
 * keyed by the Kotlin class each converter produces. The measurement and record access control
 * point converters reuse the DateTime converter, which they obtain from the set through get.
 */
package com.meldalio.bluecandy.service.glucose

import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterSet
import com.meldalio.bluecandy.api.gatt.dataconverters.DateTime
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementContext
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementContextDataConverter
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementDataConverter
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementValue
import com.meldalio.bluecandy.service.glucose.racp.RacpDataConverter
import com.meldalio.bluecandy.service.glucose.racp.RacpValue

public class GlucoseDataConverterSet : DataConverterSet() {
    override fun onCreate() {
        add(GlucoseMeasurementValue::class, GlucoseMeasurementDataConverter(get(DateTime::class)))
        // The context converter is built without any other converter.
        add(GlucoseMeasurementContext::class, GlucoseMeasurementContextDataConverter())
        // RacpValue requests and responses share this one converter, registered under their common
        // class.
        add(RacpValue::class, RacpDataConverter(get(DateTime::class)))
    }
}
