package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Utilities for calling {@link Object#equals} that handle null objects. */
public final class ObjectEquality {
  /**
   * Returns true if two possibly-null objects are equal.
   */
  public static boolean areEqual(@NonNull Object a, @NonNull Object b) {
    // Both null yields true; a null a yields false without calling equals.
    return (a == b) || (a != null && a.equals(b));
  }
}
