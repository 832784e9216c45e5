package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * An exception that is thrown when an invalid request is made.
 */
public class InvalidRequestException extends HealthDataException {
  /**
   * Constructs a new {@code InvalidRequestException}.
   *
   * @param status the {@link ErrorStatus}
   */
  public InvalidRequestException(@NonNull ErrorStatus status) {
    // Passes the status straight to HealthDataException; this class adds no state of its own.
    super(status);
  }
}
