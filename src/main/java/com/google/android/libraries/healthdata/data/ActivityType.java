/*
 * Each constant is the lowercase word of its own name, held as a String in an annotation type.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Values of an activity session's type. */
public @interface ActivityType {
  @NonNull String BIKING = "biking";
  @NonNull String OTHER = "other";
  @NonNull String RUNNING = "running";
  @NonNull String SWIMMING = "swimming";
  @NonNull String WALKING = "walking";
}
