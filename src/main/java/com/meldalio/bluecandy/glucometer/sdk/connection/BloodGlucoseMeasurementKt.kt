/*
 * Converts a glucose record from the glucose protocol into a BloodGlucoseMeasurement for SDK
 * callers; GlucometerController applies it to each fetched record.
 */
package com.meldalio.bluecandy.glucometer.sdk.connection

import com.meldalio.bluecandy.glucometer.sdk.extensions.bloodGlucose
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurement

fun GlucoseMeasurement.toBloodGlucoseMeasurement() : BloodGlucoseMeasurement {
    return BloodGlucoseMeasurement(
        sequenceNumber = glucoseMeasurementValue.sequenceNumber,
        timeOffset = glucoseMeasurementValue.timeOffset,
        baseTime = glucoseMeasurementValue.baseTime,
        value = glucoseMeasurementValue.glucoseConcentration?.bloodGlucose(),
        type = glucoseMeasurementValue.glucoseConcentration?.type,
        sampleLocation = glucoseMeasurementValue.glucoseConcentration?.sampleLocation,
        sensorStatusAnnunciation = glucoseMeasurementValue.sensorStatusAnnunciation,
        context = this.glucoseMeasurementContext
    )
}
