/*
 * Null-tolerant equality: true for identical references or when a non-null first argument's equals
 * accepts the second.
 */
package com.google.android.libraries.healthdata.notification;

import androidx.annotation.NonNull;

public final class DataChangeNotificationRequest$$ExternalSyntheticBackport0 {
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
