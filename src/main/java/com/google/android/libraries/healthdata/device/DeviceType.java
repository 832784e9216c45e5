package com.google.android.libraries.healthdata.device;

import androidx.annotation.NonNull;

/** Type of device. */
public @interface DeviceType {

  /** Unknown device. */
  @NonNull String UNKNOWN = "unknown";

  /** Watch. */
  @NonNull String WATCH = "watch";

  /** Scale. */
  @NonNull String SCALE = "scale";

  /** Ring. */
  @NonNull String RING = "ring";

  /** Fitness band. */
  @NonNull String FITNESS_BAND = "fitness_band";

  /** Chest strap. */
  @NonNull String CHEST_STRAP = "chest_strap";

  /** Head mounted. */
  @NonNull String HEAD_MOUNTED = "head_mounted";

  /** Smart display device. */
  @NonNull String SMART_DISPLAY = "smart_display";

  /** Phone. */
  @NonNull String PHONE = "phone";
}
