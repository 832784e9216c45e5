/*
 * Converts a glucose concentration into a BloodGlucose, keeping the numeric value and mapping only
 * the unit; the when covers both enum units, so it needs no else branch.
 */
package com.meldalio.bluecandy.glucometer.sdk.extensions

import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseConcentration
import com.meldalio.measurement.bloodglucose.BloodGlucose
import com.meldalio.measurement.bloodglucose.BloodGlucoseConcentration

fun GlucoseConcentration.bloodGlucose(): BloodGlucose = when (unit) {
    GlucoseConcentration.Unit.KG_PER_L -> BloodGlucose.from(value, BloodGlucoseConcentration.KG_L)
    GlucoseConcentration.Unit.MOL_PER_L -> BloodGlucose.from(value, BloodGlucoseConcentration.MOL_L)
}
