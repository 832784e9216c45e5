package com.google.android.libraries.healthdata.service;

import androidx.annotation.NonNull;

/**
 * Shared constants of the health data service and its clients.
 *
 */
public final class HealthDataServiceConstants {

  /** Key of the extras bundle entry that contains the granted permissions. */
  @NonNull
  public static final String KEY_GRANTED_PERMISSIONS = "granted_permissions";

  /** Key of the extras bundle entry that contains the requested permissions. */
  @NonNull
  public static final String KEY_REQUESTED_PERMISSIONS = "requested_permissions";

  /**
   * The class holds only constants, so the private constructor keeps it from being instantiated.
   */
  private HealthDataServiceConstants() {}
}
