/*
 * A HealthDataException subtype for internal errors that hands its ErrorStatus straight to the
 * superclass.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Exception signalling an internal error. */
public class InternalException extends HealthDataException {
  public InternalException(@NonNull ErrorStatus errorStatus) {
    super(errorStatus);
  }
}
