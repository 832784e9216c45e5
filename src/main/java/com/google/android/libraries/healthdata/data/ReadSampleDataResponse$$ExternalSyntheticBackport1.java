/*
 * Null-tolerant equality: the same reference, two nulls included, is equal; a null first argument
 * otherwise is not; else a.equals(b) decides.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final class ReadSampleDataResponse$$ExternalSyntheticBackport1 {
    public static boolean areEqual(@NonNull Object a, @NonNull Object b) {
        if (a == b) {
            return true;
        } else if (a == null) {
            return false;
        } else {
            return a.equals(b);
        }
    }
}
