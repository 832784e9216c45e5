/*
 * Gives SeriesDataSet.equals a null-tolerant equality test for its fields.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

final class SeriesDataSetEquality {

    /**
     * The same reference or two nulls compare equal, a null first argument against a non-null
     * second does not, and otherwise a.equals(b) decides.
     */
    public static boolean isEqual(@NonNull Object a, @NonNull Object b) {
        boolean equal = true;
        if (a != b) {
            if (a == null) {
                equal = false;
            } else if (!a.equals(b)) {
                equal = false;
            }
        }
        return equal;
    }

    private SeriesDataSetEquality() {
    }
}
