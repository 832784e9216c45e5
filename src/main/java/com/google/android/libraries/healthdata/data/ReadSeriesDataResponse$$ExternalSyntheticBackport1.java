/*
 * Null-tolerant equality helper for ReadSeriesDataResponse.equals, so two responses with null data
 * still compare equal.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public final class ReadSeriesDataResponse$$ExternalSyntheticBackport1 {

  /** Android backport implementation of java.util.Objects.equals */
  public static boolean objectsEqual(@NonNull Object a, @NonNull Object b) {
    return a == b || a != null && a.equals(b);
  }
}
