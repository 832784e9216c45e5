/*
 * Immutable wrapper around one IntervalData result, made by with, by the Builder, or from a
 * parcel. writeToParcel nests the data as a parcelable under field id 1, and
 * ReadIntervalDataResponseCreator restores it with IntervalData.CREATOR. Equality and hashing
 * depend on the wrapped data alone.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Objects;

/** Result of querying for {@link com.google.android.libraries.healthdata.data.IntervalData}. */
@SafeParcelable.Class(creator = "ReadIntervalDataResponseCreator")
public final class ReadIntervalDataResponse extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<ReadIntervalDataResponse> CREATOR =
      new ReadIntervalDataResponseCreator();

  @SafeParcelable.Field(id = 1, getter = "getData")
  private final IntervalData data;

  @SafeParcelable.Constructor
  ReadIntervalDataResponse(@SafeParcelable.Param(id = 1) IntervalData data) {
    this.data = data;
  }

  @NonNull
  public static ReadIntervalDataResponse with(@NonNull IntervalData data) {
    // Unlike Builder.build, this passes data straight through with no null check.
    return new ReadIntervalDataResponse(data);
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ReadIntervalDataResponse)) {
      return false;
    }
    ReadIntervalDataResponse other = (ReadIntervalDataResponse) obj;
    return ReadIntervalDataResponse$$ExternalSyntheticBackport1.areEqual(data, other.data);
  }

  @Override
  public int hashCode() {
    // Gives 0 for null data and otherwise the data's own hash, which keeps it consistent with
    // equals.
    return Objects.hashCode(data);
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    // flags are forwarded to the nested data; the final false means null data writes no field, so
    // the reader would leave it null.
    SafeParcelWriter.writeParcelable(parcel, 1, getData(), flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  @NonNull
  public IntervalData getData() {
    return data;
  }

  /** Builder for {@link ReadIntervalDataResponse}. */
  public static final class Builder {
    /**
     * Stays null until setData is called, and build checks it.
     */
    private IntervalData data;

    @NonNull
    public Builder setData(@NonNull IntervalData data) {
      this.data = data;
      return this;
    }

    @NonNull
    public ReadIntervalDataResponse build() {
      // build is the only path that checks data; the message goes to Preconditions.checkState when
      // setData was never called or was given null.
      Preconditions.checkState(data != null, "Data must be set.");
      return new ReadIntervalDataResponse(data);
    }
  }
}
