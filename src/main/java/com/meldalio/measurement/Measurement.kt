package com.meldalio.measurement

import kotlin.math.abs

/**
 * A generic class representing a measurement with a unit type and precision.
 * Used to compare and convert measurements.
 *
 * @param value The value of the measurement. It should be multiple of the precision.
 * @param unitType The unit type of the measurement.
 * @param precision The precision of the measurement. Used to compare and calculate the hashcode.
 */
abstract class Measurement<U : UnitType>(
    value: Double,
    private val unitType: UnitType,
    private val precision: Double,
) : Comparable<Measurement<U>> {

    /**
     * The value of the measurement in the base unit of the unit type.
     */
    protected val baseValue: Double = value * unitType.baseUnitMultiplier

    /**
     * Compares this measurement with the specified measurement for order.
     */
    override fun compareTo(other: Measurement<U>): Int {
        // Checked first so that values closer than precision order as 0, matching equals; only
        // larger gaps fall through to numeric order.
        if (isEqualWithinPrecision(other)) return 0
        return baseValue.compareTo(other.baseValue)
    }

    /**
     * Returns the value of the measurement in the specified unit.
     */
    fun to(unit: U): Double {
        return baseValue / unit.baseUnitMultiplier
    }

    override fun equals(other: Any?): Boolean {
        // Check if the instances are of the exact same class
        if (this === other) return true
        if (this::class.java != other?.javaClass) return false
        other as Measurement<*>
        // Compares the unit enum class, not the constant, so one quantity given in two units of
        // the same type can be equal.
        if (this.unitType::class.java != other.unitType::class.java) return false

        return isEqualWithinPrecision(other)
    }

    override fun hashCode(): Int {
        // Values within precision of each other may fall on either side of any rounding step, so
        // the hashcode uses only what equals compares exactly: the class and the unit type class.
        return this::class.java.hashCode() * 31 + unitType::class.java.hashCode()
    }

    override fun toString(): String {
        return "Measurement(unitType=$unitType, baseValue=$baseValue, precision=$precision)"
    }

    private fun isEqualWithinPrecision(other: Measurement<*>): Boolean {
        // Strictly less: a gap of exactly precision is not equal.
        return abs(baseValue - other.baseValue) < precision
    }
}
