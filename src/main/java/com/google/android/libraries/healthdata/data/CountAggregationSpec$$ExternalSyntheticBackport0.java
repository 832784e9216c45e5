/*
 * Tests two objects for equality: true for the same reference, including two nulls, and false when
 * only the first is null.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final /* synthetic */ class CountAggregationSpec$$ExternalSyntheticBackport0 {
    public static boolean areEqual(@NonNull Object obj, @NonNull Object obj2) {
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }
}
