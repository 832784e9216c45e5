/*
 * Declares four string constants for where on the arms a blood pressure reading is taken; each
 * value is its constant's name in lowercase, so LEFT_WRIST is "left_wrist".
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface BloodPressureMeasurementLocation {
  @NonNull
  String LEFT_UPPER_ARM =
      "left_upper_arm";
  @NonNull
  String LEFT_WRIST =
      "left_wrist";
  @NonNull
  String RIGHT_UPPER_ARM =
      "right_upper_arm";
  @NonNull
  String RIGHT_WRIST =
      "right_wrist";
}
