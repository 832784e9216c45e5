/*
 * Declares three string constants for cervical mucus amount; "medium" also appears in
 * CervicalPosition.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface CervicalMucusAmount {
  @NonNull
  String HEAVY =
      "heavy";
  @NonNull
  String LIGHT =
      "light";
  @NonNull
  String MEDIUM =
      "medium";
}
