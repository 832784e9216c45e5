package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Stages of sleep. */
public @interface SleepStage {
    /** Sleep stage is unspecified. */
    @NonNull String UNKNOWN = "unknown";

    /** Awake between sessions. */
    @NonNull String AWAKE = "awake";

    /**
     * Generic sleep stage if the user is asleep and the sleep stage is
     * not available.
     */
    @NonNull String SLEEPING = "sleeping";

    /** Out of bed, awake, or not actively trying to sleep. */
    @NonNull String OUT_OF_BED = "out_of_bed";

    /** Sleeping in light sleep. */
    @NonNull String LIGHT = "light";

    /** Sleeping in deep sleep. */
    @NonNull String DEEP = "deep";

    /** Sleeping in REM sleep. */
    @NonNull String REM = "rem";
}
