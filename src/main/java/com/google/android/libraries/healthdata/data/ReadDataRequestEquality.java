/*
 * Does the same comparison for ReadDataRequest.equals: same reference or both null is equal, a
 * null first value is unequal, and otherwise a.equals(b) decides.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * Null-safe equality check used by {@link ReadDataRequest#equals}.
 */
final class ReadDataRequestEquality {
  static boolean equal(@NonNull Object a, @NonNull Object b) {
    if (a == b) {
        return true;
    }
    if (a == null) {
        return false;
    }
    return a.equals(b);
  }
}
