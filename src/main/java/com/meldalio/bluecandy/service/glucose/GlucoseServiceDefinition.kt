package com.meldalio.bluecandy.service.glucose

import com.meldalio.bluecandy.api.gatt.specification.ServiceDefinition

/**
 * What GlucoseProtocol needs of a peripheral's Glucose Service: measurement and record access
 * control point, and the measurement context when the device has it.
 */
public object GlucoseServiceDefinition : ServiceDefinition(GlucoseService) {

    public val glucoseMeasurement by requires(GlucoseService.glucoseMeasurement)

    public val glucoseMeasurementContext by optional(GlucoseService.glucoseMeasurementContext)

    public val recordAccessControlPoint by requires(GlucoseService.recordAccessControlPoint)
}
