/*
 * Declares four string constants for the body's posture during a measurement, each valued as its
 * constant's name in lowercase.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface BodyPosition {
  @NonNull
  String LYING_DOWN =
      "lying_down";
  @NonNull
  String RECLINING =
      "reclining";
  @NonNull
  String SITTING_DOWN =
      "sitting_down";
  @NonNull
  String STANDING_UP =
      "standing_up";
}
