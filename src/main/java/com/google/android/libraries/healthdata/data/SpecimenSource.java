package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Sources of lab specimen. */
public @interface SpecimenSource {
    /** Whole blood specimen. */
    @NonNull String WHOLE_BLOOD = "whole_blood";

    /** Serum specimen. */
    @NonNull String SERUM = "serum";

    /** Plasma specimen. */
    @NonNull String PLASMA = "plasma";

    /** Tears specimen. */
    @NonNull String TEARS = "tears";

    /** Capillary blood specimen. */
    @NonNull String CAPILLARY_BLOOD = "capillary_blood";

    /** Interstitial fluid specimen. */
    @NonNull String INTERSTITIAL_FLUID = "interstitial_fluid";
}
