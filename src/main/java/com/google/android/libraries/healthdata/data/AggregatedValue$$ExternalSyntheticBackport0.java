/*
 * Null-tolerant equality: true when both references are identical, including both null; false when
 * only the first is null; otherwise the result of equals.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final class AggregatedValue$$ExternalSyntheticBackport0 {
    public static /* synthetic */ boolean m(@NonNull Object obj, @NonNull Object obj2) {
        if (obj == obj2) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        return obj.equals(obj2);
    }
}
