/*
 * Converts masses between units by taking each unit's size in grams as the common base. Each
 * constant also carries a dictionary key for its amount label.
 */
package com.evvolor.app.util.bottomSheet.weight

/**
 * grams is the mass of one unit expressed in grams.
 */
enum class WeightUnit(private val grams: Float, private val amountMetricTextKey: String) {
    GRAMS(1f, "General_amount_grams_label"),
    KILOGRAMS(1000f, "General_amount_kilograms_label"),
    OUNCES(28.34952f, "General_amount_ounces_label"),
    POUNDS(453.592f, "General_amount_pounds_label"),
    MILLIGRAMS(0.001f, "General_amount_milligrams_label"),
    MICROGRAMS(0.000001f, "General_amount_micrograms_label");

    val amountTextKey get() = amountMetricTextKey

    /**
     * For example, POUNDS.convert(2f, KILOGRAMS) = 2 * 453.592 / 1000 ≈ 0.907.
     */
    fun convert(amount: Float, targetUnit: WeightUnit) = amount * grams / targetUnit.grams

    /**
     * A null amount gives null, while the non-null overload always returns a Float.
     */
    fun toGrams(amount: Float?) = amount?.let { amount * grams }
    fun toGrams(amount: Float) = amount * grams

    /**
     * The ratio is computed first, so OUNCES.toOunces(x) multiplies by exactly 1.
     */
    fun toOunces(amount: Float?) = amount?.let { amount * (grams / OUNCES.grams) }
    fun toOunces(amount: Float) = amount * grams / OUNCES.grams
    fun toMilligrams(amount: Float?) = amount?.let { amount * (grams / MILLIGRAMS.grams) }
    fun toMilligrams(amount: Float) = amount * grams / MILLIGRAMS.grams

    /**
     * KILOGRAMS.toPounds(1f) = 1000 / 453.592 ≈ 2.2046.
     */
    fun toPounds(amount: Float) = amount * grams / POUNDS.grams
    fun toKilograms(amount: Float) = amount * grams / KILOGRAMS.grams


    companion object {
        const val METRIC_FORMAT = 1
        const val OZ_FORMAT = 2
        const val METRIC_FORMAT_DECIMAL = 5
        const val OZ_FORMAT_DECIMAL = 6
    }
}
