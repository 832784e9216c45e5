package com.meldalio.measurement.bloodglucose

import com.meldalio.measurement.UnitType

/**
 * An enum class representing the different concentration units of blood glucose.
 * @see UnitType
 */
enum class BloodGlucoseConcentration(override val baseUnitMultiplier: Double) : UnitType {
    KG_L(KG_L_TO_MMOL_L_MULTIPLIER),
    MOL_L(MOL_L_TO_MMOL_L_MULTIPLIER),
    /**
     * Stored as a reciprocal so every constant multiplies into mmol/L: 90 mg/dL becomes 90 /
     * 18.0182 ≈ 4.995 mmol/L.
     */
    MG_DL(1.0 / MG_DL_TO_MMOL_L_DIVISOR),
    /**
     * Base unit; its multiplier must stay 1.0 because every other constant is expressed relative
     * to it.
     */
    MMOL_L(1.0);
}

/**
 * One kg/L is equal to 5549.9439455661495 mmol/L.
 *
 * This is a safe and correct conversion multiplier when the user want's to know the
 * value of a `BloodGlucoseConcentration.KG_L` in `BloodGlucoseConcentration.MMOL_L`.
 */
private const val KG_L_TO_MMOL_L_MULTIPLIER = 5549.9439455661495

/**
 * An imprecise but very handy conversion mg/dL to mmol/L of the blood glucose.
 * The conversion is only for blood glucose, albeit the same units, it won't apply
 * to any other molecule in the world.
 */
private const val MG_DL_TO_MMOL_L_DIVISOR = 18.0182

/**
 * One mol/L is equal to 1000 mmol/L.
 */
private const val MOL_L_TO_MMOL_L_MULTIPLIER = 1000.0
