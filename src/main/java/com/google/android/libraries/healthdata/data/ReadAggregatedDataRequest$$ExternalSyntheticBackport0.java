/*
 * Offers null-aware equality. It is true for the same reference, including two nulls, and false
 * when obj alone is null.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final class ReadAggregatedDataRequest$$ExternalSyntheticBackport0 {
    public static boolean areEqual(@NonNull Object obj, @NonNull Object another) {
        return obj == another || (obj != null && obj.equals(another));
    }
}
