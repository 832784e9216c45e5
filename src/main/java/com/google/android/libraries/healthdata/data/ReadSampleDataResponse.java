/*
 * Immutable wrapper around one SampleData result, made by with, by the Builder, or from a parcel.
 * writeToParcel nests the data as a parcelable under field id 1, and ReadSampleDataResponseCreator
 * restores it through SampleData.CREATOR. Equality and hashing depend only on the wrapped data.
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

/** Result of querying for {@link SampleData}. */
@SafeParcelable.Class(creator = "ReadSampleDataResponseCreator")
public final class ReadSampleDataResponse extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<ReadSampleDataResponse> CREATOR =
      new ReadSampleDataResponseCreator();

  @SafeParcelable.Field(id = 1, getter = "getData")
  private final SampleData data;

  @SafeParcelable.Constructor
  ReadSampleDataResponse(@SafeParcelable.Param(id = 1) SampleData data) {
    this.data = data;
  }

  @NonNull
  public static ReadSampleDataResponse with(@NonNull SampleData data) {
    // Unlike Builder.build, this does no null check on data.
    return new ReadSampleDataResponse(data);
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ReadSampleDataResponse)) {
      return false;
    }
    ReadSampleDataResponse other = (ReadSampleDataResponse) obj;
    return ReadSampleDataResponse$$ExternalSyntheticBackport1.areEqual(data, other.data);
  }

  @Override
  public int hashCode() {
    // Gives 0 for null data and otherwise the data's own hash, consistent with equals.
    return Objects.hashCode(data);
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    // flags pass through to the nested data; the final false means null data writes no field,
    // leaving it null on read.
    SafeParcelWriter.writeParcelable(parcel, 1, getData(), flags, false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  @NonNull
  public SampleData getData() {
    return data;
  }

  /** Builder for {@link ReadSampleDataResponse}. */
  public static final class Builder {
    /**
     * Null until setData is called; build checks it.
     */
    private SampleData data;

    @NonNull
    public Builder setData(@NonNull SampleData data) {
      this.data = data;
      return this;
    }

    @NonNull
    public ReadSampleDataResponse build() {
      // The only null check on data; the message goes to Preconditions.checkState when setData was
      // skipped or given null.
      Preconditions.checkState(data != null, "Data must be set.");
      return new ReadSampleDataResponse(data);
    }
  }
}
