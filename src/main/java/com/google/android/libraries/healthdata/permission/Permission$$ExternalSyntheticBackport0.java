/*
 * Identical references are equal; otherwise a non-null first argument decides through its own
 * equals method.
 */
package com.google.android.libraries.healthdata.permission;

import androidx.annotation.NonNull;

public final class Permission$$ExternalSyntheticBackport0 {
  public static boolean objectsEqual(@NonNull Object a, @NonNull Object b) {
    if (a == b) {
      return true;
    }
    if (a == null) {
      return false;
    }
    return a.equals(b);
  }
}
