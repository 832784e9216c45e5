/*
 * Null-safe equality helper: m returns true for identical references or two nulls, false if only a
 * is null, else a.equals(b).
 */
package com.google.android.libraries.healthdata.data;

public final /* synthetic */ class TimeSpec$$ExternalSyntheticBackport0 {

  public /* synthetic */ static boolean m(Object a, Object b) {
    boolean equal = true;
    if (a != b) {
      if (a == null) {
        equal = false;
      } else if (!a.equals(b)) {
        equal = false;
      }
    }
    return equal;
  }
}
