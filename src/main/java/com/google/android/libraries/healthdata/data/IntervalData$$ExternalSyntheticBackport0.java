/*
 * Equality check: the same reference or two nulls match, a null first argument doesn't, and
 * otherwise equals decides.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final class IntervalData$$ExternalSyntheticBackport0 {
  public static boolean areEqual(@NonNull Object a, @NonNull Object b) {
    if (a == b) return true;
    if (a == null) return false;
    return a.equals(b);
  }
}
