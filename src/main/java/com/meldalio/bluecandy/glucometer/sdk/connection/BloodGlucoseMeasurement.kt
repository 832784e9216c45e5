/*
 * Holds one glucose reading in the SDK's own shape: sequence number, base time, the optional
 * offset and concentration, the sensor status and the context. Only the sequence number, time,
 * value and context can be read from outside; the other fields are private.
 */
package com.meldalio.bluecandy.glucometer.sdk.connection

import com.meldalio.bluecandy.api.gatt.dataconverters.DateTime
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseConcentration
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementContext
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.SensorStatus
import com.meldalio.measurement.bloodglucose.BloodGlucose

data class BloodGlucoseMeasurement (
    val sequenceNumber: UShort,
    val baseTime: DateTime,
    private val timeOffset: Short?,
    val value: BloodGlucose?,
    private val type: GlucoseConcentration.Type?,
    private val sampleLocation: GlucoseConcentration.SampleLocation?,
    private val sensorStatusAnnunciation: Set<SensorStatus>?,
    val context: GlucoseMeasurementContext?)
