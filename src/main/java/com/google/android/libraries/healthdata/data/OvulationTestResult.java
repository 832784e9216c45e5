/*
 * Gives the two ovulation test outcomes, positive and negative, as strings.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public @interface OvulationTestResult {
  @NonNull String POSITIVE = "positive";
  @NonNull String NEGATIVE = "negative";
}
