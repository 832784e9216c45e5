/*
 * Declares three string constants for cervical dilation, each valued as its constant's name in
 * lowercase.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface CervicalDilation {
  @NonNull
  String CLOSED =
      "closed";
  @NonNull
  String FULLY_DILATED =
      "fully_dilated";
  @NonNull
  String PARTIALLY_OPEN =
      "partially_open";
}
