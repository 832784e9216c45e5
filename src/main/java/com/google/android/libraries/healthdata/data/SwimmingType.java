/*
 * Groups the string constants that name swimming types; each value is a lowercase string such as
 * "freestyle".
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * Represents different swimming types.
 */
public @interface SwimmingType {
  @NonNull String OTHER = "other";

  @NonNull String MIXED = "mixed";

  @NonNull String FREESTYLE = "freestyle";

  @NonNull String BACKSTROKE = "backstroke";

  @NonNull String BREASTSTROKE = "breaststroke";

  @NonNull String BUTTERFLY = "butterfly";
}
