/*
 * Holds one decoded glucose measurement, where a null optional field means its flag bit was clear.
 * Equality, hashing and text output cover all six fields by value.
 */
package com.meldalio.bluecandy.service.glucose.glucosemeassurement

import com.meldalio.bluecandy.api.gatt.dataconverters.DateTime

/**
 * A null sensorStatusAnnunciation (no status bytes) differs from an empty set (two zero bytes),
 * and the converter writes the two cases differently.
 */
public class GlucoseMeasurementValue(
    public val sequenceNumber: UShort,
    public val baseTime: DateTime,
    public val timeOffset: Short?,
    public val glucoseConcentration: GlucoseConcentration?,
    public val sensorStatusAnnunciation: Set<SensorStatus>?,
    public val contextInformationFollows: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GlucoseMeasurementValue) return false

        if (sequenceNumber != other.sequenceNumber) return false
        if (baseTime != other.baseTime) return false
        if (timeOffset != other.timeOffset) return false
        // These comparisons delegate to each field's equals, so the sets compare by their
        // elements, regardless of order or set implementation.
        if (glucoseConcentration != other.glucoseConcentration) return false
        if (sensorStatusAnnunciation != other.sensorStatusAnnunciation) return false
        if (contextInformationFollows != other.contextInformationFollows) return false

        return true
    }

    /**
     * Fields are combined with the multiply-by-31 pattern, with 0 used for null, which keeps the
     * hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = sequenceNumber.hashCode()
        result = 31 * result + baseTime.hashCode()
        result = 31 * result + (timeOffset?.hashCode() ?: 0)
        result = 31 * result + (glucoseConcentration?.hashCode() ?: 0)
        result = 31 * result + (sensorStatusAnnunciation?.hashCode() ?: 0)
        // The boolean contributes 1 or 0, which still agrees with equals.
        result = 31 * result + if (contextInformationFollows) 1 else 0
        return result
    }

    override fun toString(): String {
        return "GlucoseMeasurementValue(" +
                "sequenceNumber=$sequenceNumber, " +
                "baseTime=$baseTime, " +
                "timeOffset=$timeOffset, " +
                "glucoseConcentration=$glucoseConcentration, " +
                "sensorStatusAnnunciation=$sensorStatusAnnunciation, " +
                "contextInformationFollows=$contextInformationFollows" +
                ")"
    }
}
