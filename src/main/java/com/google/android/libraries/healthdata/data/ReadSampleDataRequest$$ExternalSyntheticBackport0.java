/*
 * Null-tolerant equality: identical references, including two nulls, match; a null first argument
 * otherwise fails; else a.equals(b) decides.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final class ReadSampleDataRequest$$ExternalSyntheticBackport0 {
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
