package com.meldalio.measurement.bloodglucose

/**
 * A value class representing the blood glucose concentration in mg/dL.
 */
@JvmInline
value class MgDLValue(val value: Double)
