/*
 * An exception that passes its ErrorStatus straight to HealthDataException and adds no state of
 * its own.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public class AuthorizationException extends HealthDataException {
  public AuthorizationException(@NonNull ErrorStatus errorStatus)  {
    super(errorStatus);
  }
}
