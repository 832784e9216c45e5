/*
 * Groups the meal type strings as constants on an annotation, including a separate unknown value.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface MealType {
  @NonNull String BREAKFAST = "breakfast";
  @NonNull String DINNER = "dinner";
  @NonNull String LUNCH = "lunch";
  @NonNull String SNACK = "snack";
  @NonNull String UNKNOWN = "unknown";
}
