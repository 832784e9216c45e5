/*
 * A response with no payload, used to reply to an UpdateDataRequest. Any two instances are equal
 * and every one hashes to 0, which keeps equals and hashCode consistent. The parcel form is only
 * an empty object header, and Builder does nothing more than call the constructor.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Response to an {@link UpdateDataRequest}.
 *
 * <p>This class implements {@link Parcelable}.
 */
@SafeParcelable.Class(creator = "UpdateDataResponseCreator")
public final class UpdateDataResponse extends AbstractSafeParcelable {
  @NonNull
  public static final Creator<UpdateDataResponse> CREATOR = new UpdateDataResponseCreator();

  /**
   * Constructor for the response.
   */
  @SafeParcelable.Constructor
  UpdateDataResponse() {}

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // Having no fields means any other UpdateDataResponse compares equal, and any other type
    // compares unequal.
    return o instanceof UpdateDataResponse;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    // Only the header and its length are written. The reader can still confirm where the object
    // ends even though it has no fields to read.
    int start = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.finishObjectHeader(out, start);
  }

  /** Creates a builder for {@link UpdateDataResponse}. */
  public static @NonNull Builder builder() {
    return new Builder();
  }

  /** Builder of {@link UpdateDataResponse}. */
  public static final class Builder {
    public Builder() {}

    public @NonNull UpdateDataResponse build() {
      return new UpdateDataResponse();
    }
  }
}
