package com.meldalio.bluecandy.service.glucose.glucosemeassurement

/**
 * The Glucose Measurement Context of the record with the same sequence number. meal is null when
 * the context carries no meal field.
 */
public data class GlucoseMeasurementContext(
    public val sequenceNumber: UShort,
    public val meal: Meal?,
) {
    public enum class Meal {
        BEFORE_MEAL,
        AFTER_MEAL,
        FASTING,
        CASUAL,
        BEDTIME,
        RESERVED,
    }
}
