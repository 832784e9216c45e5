package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Synthetic backport of a null-safe equality check. */
public final class IntervalReadSpec$$ExternalSyntheticBackport0 {
  /**
   * True when both are null or are the same object. Otherwise it defers to a.equals(b), so a null
   * a with a non-null b gives false.
   */
  public static boolean areEqualNullSafe(@NonNull Object a, @NonNull Object b) {
    return a == b || a != null && a.equals(b);
  }
}
