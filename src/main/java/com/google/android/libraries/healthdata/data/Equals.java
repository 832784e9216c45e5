/*
 * Null-tolerant equality: identical references, including two nulls, are equal; otherwise a null
 * first argument is unequal, else a.equals(b) decides.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final class Equals {
  public static boolean objectsEqual(@NonNull Object a, @NonNull Object b) {
    if (a != b) {
      if (a == null) {
        return false;
      }

      return a.equals(b);
    }

    return true;
  }

}
