/*
 * Declares three string constants for cervical firmness, each valued as its constant's name in
 * lowercase.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface CervicalFirmness {
  @NonNull
  String A_LITTLE_FIRM =
      "a_little_firm";
  @NonNull
  String FIRM =
      "firm";
  @NonNull
  String SOFT =
      "soft";
}
