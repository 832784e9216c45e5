package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * Null-safe equality check used by {@link InsertDataRequest}.
 */
final class InsertDataRequestEquality {
  /**
   * Two nulls match through the identity check. Null against non-null gives false.
   */
  static boolean areEqual(@NonNull Object a, @NonNull Object b) {
    if (a == b) {
      return true;
    }
    return a == null ? false : a.equals(b);
  }
}
