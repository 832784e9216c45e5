package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * Null safe equality check.
 */
public final class ObjectEquality {

  /**
   * Null on either side is handled: two nulls are equal, and a null left side never equals a
   * non-null right side.
   */
  public static boolean equalsNullSafe(@NonNull Object left, @NonNull Object right) {
    return left == right || (left == null ? false : left.equals(right));
  }

  /**
   * Returns true if two possibly-null objects are equal.
   */
  public static boolean areEqual(@NonNull Object a, @NonNull Object b) {
    // Both null yields true; a null a yields false without calling equals.
    return (a == b) || (a != null && a.equals(b));
  }
}
