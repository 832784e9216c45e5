/*
 * Declares three string constants for cervical position; the values are unique only within this
 * annotation.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface CervicalPosition {
  @NonNull
  String HIGH =
      "high";
  @NonNull
  String LOW =
      "low";
  @NonNull
  String MEDIUM =
      "medium";
}
