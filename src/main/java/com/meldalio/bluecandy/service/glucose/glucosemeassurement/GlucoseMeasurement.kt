package com.meldalio.bluecandy.service.glucose.glucosemeassurement

/**
 * One record as the protocol delivers it. The context is set once its notification, which follows
 * the measurement's, has arrived.
 */
public class GlucoseMeasurement(
    public val glucoseMeasurementValue: GlucoseMeasurementValue,
) {
    public var glucoseMeasurementContext: GlucoseMeasurementContext? = null

    override fun toString(): String {
        return "GlucoseMeasurement(glucoseMeasurementValue=$glucoseMeasurementValue, " +
                "glucoseMeasurementContext=$glucoseMeasurementContext)"
    }
}
