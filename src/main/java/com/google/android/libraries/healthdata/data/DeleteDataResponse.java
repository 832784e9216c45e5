/*
 * Represents the result of a delete call as an object with no fields: every instance equals every
 * other, and it parcels as an empty safe-parcel object.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/** Response for deleting data points. */
@SafeParcelable.Class(creator = "DeleteDataResponseCreator")
public final class DeleteDataResponse extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<DeleteDataResponse> CREATOR =
      new DeleteDataResponseCreator();

  @SafeParcelable.Constructor
  DeleteDataResponse() {}

  /** Returns a builder of {@link DeleteDataResponse}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    return obj instanceof DeleteDataResponse;
  }

  @Override
  public int hashCode() {
    // A constant hash matches equals, which treats all instances as equal.
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // Only the object header is written, so reading it back yields an empty object with nothing to
    // restore.
    int header = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.finishObjectHeader(dest, header);
  }

  /** Builder for {@link DeleteDataResponse}. */
  public static final class Builder {
    /** Returns a {@link DeleteDataResponse}. */
    @NonNull
    public DeleteDataResponse build() {
      return new DeleteDataResponse();
    }
  }
}
