package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * Represents the relation of a measurement to a meal.
 */
public @interface RelationToMeal {

    /**
     * Values are the lowercase strings themselves; code comparing them depends on the exact text.
     */
    @NonNull String GENERAL = "general";

    @NonNull String BEFORE_MEAL = "before_meal";

    @NonNull String AFTER_MEAL = "after_meal";

    @NonNull String FASTING = "fasting";
}
