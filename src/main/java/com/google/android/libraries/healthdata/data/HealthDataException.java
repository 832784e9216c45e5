package com.google.android.libraries.healthdata.data;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/** Provides information and tools to resolve errors. */
public class HealthDataException extends Exception {
  private final ErrorStatus errorStatus;

  public HealthDataException(@NonNull ErrorStatus errorStatus) {
    // The message has the form "<code>: <message>". A null message shows as the text "null", for
    // example "5: null".
    super(errorStatus.getErrorCode() + ": " + errorStatus.getErrorMessage());
    this.errorStatus = errorStatus;
  }

  /**
   * Returns an error code describing the {@link HealthDataException}.
   */
  public int getErrorCode() {
    return errorStatus.getErrorCode();
  }

  /**
   * Returns an error message associated with the {@link HealthDataException}.
   */
  @Nullable
  public String getErrorMessage() {
    return errorStatus.getErrorMessage();
  }

  /**
   * Returns a {@link PendingIntent} that can be used to resolve this error, or null if no such
   * {@link PendingIntent} exists for the error.
   */
  @Nullable
  public PendingIntent getResolutionIntent() {
    return errorStatus.getResolutionIntent();
  }

  /**
   * Returns whether this exception includes a {@link PendingIntent} that can be used to resolve the
   * exception.
   */
  public boolean hasResolution() {
    return errorStatus.getResolutionIntent() != null;
  }

  /**
   * Request an {@link Activity} to attempt to resolve this {@link HealthDataException}. Does
   * nothing if there is no resolution.
   *
   * <p>The result of this attempt will be returned via {@link
   * Activity#onActivityResult(int, int, android.content.Intent)} using {@code
   * requestCode}.
   *
   * @param activity Activity to respond to returning results for this {@link
   *                 HealthDataException}.
   * @param requestCode User-defined code that will be returned to
   *                    {@link Activity#onActivityResult(int, int, android.content.Intent)}
   * @throws IntentSender.SendIntentException If the resolution intent cannot be sent.
   */
  public void startResolutionForResult(@NonNull Activity activity, int requestCode)
      throws IntentSender.SendIntentException {
    // Without an intent, no Activity is started and onActivityResult receives nothing.
    if (!hasResolution()) {
      return;
    }

    PendingIntent resolution = errorStatus.getResolutionIntent();
    // This cannot fail after the hasResolution check, because ErrorStatus fields are final.
    Objects.requireNonNull(resolution);
    // A null fill-in intent and zero flags send the PendingIntent unchanged. The result comes back
    // with requestCode.
    activity.startIntentSenderForResult(
        resolution.getIntentSender(), requestCode, null, 0, 0, 0);
  }
}
