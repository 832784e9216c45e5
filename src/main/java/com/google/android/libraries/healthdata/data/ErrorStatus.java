/*
 * Carries an error code, an optional message and an optional PendingIntent for resolving the
 * error, and sends them across a Parcel. writeToParcel writes the three values under field ids 1
 * to 3, and ErrorStatusCreator reads the same ids back into the @Constructor. Equality and hashing
 * both use all three values, so two statuses match only when code, message and intent all match.
 */
package com.google.android.libraries.healthdata.data;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Arrays;

/**
 * Describes an error that has occurred, with an error code, an optional message and an optional
 * {@link PendingIntent} which can be used to resolve the error if possible.
 */
@SafeParcelable.Class(creator = "ErrorStatusCreator")
public class ErrorStatus extends AbstractSafeParcelable {

  @NonNull public static final Parcelable.Creator<ErrorStatus> CREATOR = new ErrorStatusCreator();

  /**
   * Ids 1, 2 and 3 must stay in step with writeToParcel and with the switch in ErrorStatusCreator.
   */
  @Field(getter = "getErrorCode", id = 1)
  @ErrorCode
  private final int errorCode;

  @Nullable
  @Field(getter = "getErrorMessage", id = 2)
  private final String errorMessage;

  @Nullable
  @Field(getter = "getResolutionIntent", id = 3)
  private final PendingIntent resolutionIntent;

  @Constructor
  public ErrorStatus(
      @Param(id = 1) @ErrorCode int errorCode,
      @Nullable @Param(id = 2) String errorMessage,
      @Nullable @Param(id = 3) PendingIntent resolutionIntent) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.resolutionIntent = resolutionIntent;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }

    if (o instanceof ErrorStatus) {
      ErrorStatus other = (ErrorStatus) o;
      // Message and intent go through ErrorStatusEquality. It returns true when both are null, and
      // false when only the left one is null.
      return this.errorCode == other.errorCode
              && ErrorStatusEquality.areEqual(this.errorMessage, other.errorMessage)
              && ErrorStatusEquality.areEqual(this.resolutionIntent, other.resolutionIntent);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same three values that equals compares, so equal statuses get equal hashes.
    return Arrays.hashCode(new Object[] {errorCode, errorMessage, resolutionIntent});
  }

  /** Returns the underlying health data error code. */
  @ErrorCode
  public int getErrorCode() {
    return errorCode;
  }

  /** Returns the underlying health data error message. */
  @Nullable
  public String getErrorMessage() {
    return errorMessage;
  }

  public @Nullable PendingIntent getResolutionIntent() {
    return resolutionIntent;
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    // The returned start position lets finishObjectHeader record the block size. The reader uses
    // that size to find where this object ends.
    int startPos = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeInt(out, 1, getErrorCode());
    // With the null check off, a null message or intent is omitted from the parcel, and the reader
    // then keeps its null default.
    SafeParcelWriter.writeString(out, 2, getErrorMessage(), false);
    SafeParcelWriter.writeParcelable(out, 3, getResolutionIntent(), flags, false);
    SafeParcelWriter.finishObjectHeader(out, startPos);
  }
}
