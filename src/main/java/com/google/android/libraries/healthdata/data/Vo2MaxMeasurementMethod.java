package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * Groups the string values allowed for a VO2 max measurement method. The string values, not the
 * constant names, are what get compared, so changing a value changes behaviour.
 */
public @interface Vo2MaxMeasurementMethod {
  /** Measurement method Other */
  public static final @NonNull String OTHER = "other";

  /** VO2 max measurement method in Cooper Test */
  public static final @NonNull String COOPER_TEST = "cooper_test";

  /** VO2 max measurement method in Multistage Fitness Test */
  public static final @NonNull String MULTISTAGE_FITNESS_TEST = "multistage_fitness_test";

  /** VO2 max measurement method in Rockport Fitness Test */
  public static final @NonNull String ROCKPORT_FITNESS_TEST = "rockport_fitness_test";

  /** VO2 max measurement method in metabolic cart */
  public static final @NonNull String METABOLIC_CART = "metabolic_cart";

  /** VO2 max measurement method in heart rate ratio */
  public static final @NonNull String HEART_RATE_RATIO = "heart_rate_ratio";
}
