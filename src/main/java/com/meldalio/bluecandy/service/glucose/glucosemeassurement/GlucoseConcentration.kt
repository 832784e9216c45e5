package com.meldalio.bluecandy.service.glucose.glucosemeassurement

/**
 * The concentration field of a glucose measurement: an SFLOAT value in kg/L or mol/L, with the
 * type and sample location nibbles that follow it.
 */
public data class GlucoseConcentration(
    public val value: Float,
    public val unit: Unit,
    public val type: Type,
    public val sampleLocation: SampleLocation,
) {
    public enum class Unit {
        KG_PER_L,
        MOL_PER_L,
    }

    public enum class Type {
        CAPILLARY_WHOLE_BLOOD,
        CAPILLARY_PLASMA,
        VENOUS_WHOLE_BLOOD,
        VENOUS_PLASMA,
        ARTERIAL_WHOLE_BLOOD,
        ARTERIAL_PLASMA,
        UNDETERMINED_WHOLE_BLOOD,
        UNDETERMINED_PLASMA,
        INTERSTITIAL_FLUID,
        CONTROL_SOLUTION,
        RESERVED,
    }

    public enum class SampleLocation {
        FINGER,
        ALTERNATE_SITE_TEST,
        EARLOBE,
        CONTROL_SOLUTION,
        VALUE_NOT_AVAILABLE,
        RESERVED,
    }
}
