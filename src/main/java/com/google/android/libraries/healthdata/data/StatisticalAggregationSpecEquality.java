package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * Static helper class to determine if two fields of a StatisticalAggregationSpec are equal.
 */
public final class StatisticalAggregationSpecEquality {
    /**
     * Returns true if the two fields are both null or are equal.
     */
    public static boolean areEqual(@NonNull Object field1, @NonNull Object field2) {
        // Same instance or both null counts as equal; otherwise a null first argument gives false.
        if (field1 == field2) {
            return true;
        }
        return field1 != null && field1.equals(field2);
    }
}
