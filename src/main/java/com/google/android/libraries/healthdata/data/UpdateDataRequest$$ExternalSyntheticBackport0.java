/*
 * Returns true when both references are identical, which includes both null, or when a.equals(b).
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final class UpdateDataRequest$$ExternalSyntheticBackport0 {
  public static boolean areEqual(@NonNull Object a, @NonNull Object b) {
    return a == b || (a != null && a.equals(b));
  }
}
