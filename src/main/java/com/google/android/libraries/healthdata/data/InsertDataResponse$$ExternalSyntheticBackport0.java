/*
 * Compares two objects: the same reference, two nulls included, is equal; a null first argument is
 * unequal; otherwise equals decides.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final class InsertDataResponse$$ExternalSyntheticBackport0 {
  public static boolean areEqual(@NonNull Object a, @NonNull Object b) {
    if (a == b) return true;
    if (a == null) return false;
    return a.equals(b);
  }
}
