/*
 * Lists four menstruation flow levels, from spotting to heavy, as string constants on an
 * annotation.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface MenstruationFlow {
  @NonNull String SPOTTING = "spotting";
  @NonNull String HEAVY = "heavy";
  @NonNull String MEDIUM = "medium";
  @NonNull String LIGHT = "light";
}
