package com.meldalio.measurement

/**
 * A unit of one kind of quantity; multiplying a value by baseUnitMultiplier gives it in that
 * kind's base unit.
 */
interface UnitType {
    val baseUnitMultiplier: Double
}
