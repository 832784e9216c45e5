/*
 * Declares ten string constants for where on the body a temperature is measured; each value is its
 * constant's name in lowercase, so TEMPORAL_ARTERY is "temporal_artery". The annotation holds only
 * constants and has no elements.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface BodyTemperatureMeasurementLocation {
  @NonNull
  String ARMPIT =
      "armpit";
  @NonNull
  String EAR =
      "ear";
  @NonNull
  String FINGER =
      "finger";
  @NonNull
  String FOREHEAD =
      "forehead";
  @NonNull
  String MOUTH =
      "mouth";
  @NonNull
  String RECTUM =
      "rectum";
  @NonNull
  String TEMPORAL_ARTERY =
      "temporal_artery";
  @NonNull
  String TOE =
      "toe";
  @NonNull
  String VAGINA =
      "vagina";
  @NonNull
  String WRIST =
      "wrist";
}
