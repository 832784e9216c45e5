/*
 * Holds the result of a data read as three read-only lists of sample, interval and series data
 * sets. Callers fill a Builder, whose build passes the collected lists to the package-private
 * constructor. writeToParcel emits the lists as field ids 1 to 3, and ReadDataResponseCreator
 * reads those ids back into the same constructor. equals, hashCode and toString all cover the
 * three lists in that order.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Response to a {@link ReadDataRequest}. */
@SafeParcelable.Class(creator = "ReadDataResponseCreator")
public final class ReadDataResponse extends AbstractSafeParcelable {
  /**
   * These ids must agree with writeToParcel and the creator's switch; changing only one side drops
   * or misplaces a list when decoding.
   */
  @SafeParcelable.Field(id = 1, getter = "getSampleDataSets")
  private final List<SampleDataSet> sampleDataSets;

  @SafeParcelable.Field(id = 2, getter = "getIntervalDataSets")
  private final List<IntervalDataSet> intervalDataSets;

  @SafeParcelable.Field(id = 3, getter = "getSeriesDataSets")
  private final List<SeriesDataSet> seriesDataSets;

  /** Creates a response from the given data sets. */
  @SafeParcelable.Constructor
  ReadDataResponse(
      @SafeParcelable.Param(id = 1) List<SampleDataSet> sampleDataSets,
      @SafeParcelable.Param(id = 2) List<IntervalDataSet> intervalDataSets,
      @SafeParcelable.Param(id = 3) List<SeriesDataSet> seriesDataSets) {
    // unmodifiableList wraps rather than copies, so later changes to the passed list show through.
    // A null argument throws NullPointerException here, which is what happens when the creator is
    // given a parcel that lacks one of the fields.
    this.sampleDataSets = Collections.unmodifiableList(sampleDataSets);
    this.intervalDataSets = Collections.unmodifiableList(intervalDataSets);
    this.seriesDataSets = Collections.unmodifiableList(seriesDataSets);
  }

  /** Returns a builder for {@link ReadDataResponse}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Builder for {@link ReadDataResponse}. */
  public static final class Builder {
    private final ImmutableListBuilder<SampleDataSet> sampleDataSets;
    private final ImmutableListBuilder<IntervalDataSet> intervalDataSets;
    private final ImmutableListBuilder<SeriesDataSet> seriesDataSets;

    public Builder() {
      sampleDataSets = new ImmutableListBuilder<>();
      intervalDataSets = new ImmutableListBuilder<>();
      seriesDataSets = new ImmutableListBuilder<>();
    }

    /** Adds a sample data set. */
    @NonNull
    public Builder addSampleDataSet(@NonNull SampleDataSet sampleDataSet) {
      sampleDataSets.add(sampleDataSet);
      return this;
    }

    /** Adds an interval data set. */
    @NonNull
    public Builder addIntervalDataSet(@NonNull IntervalDataSet intervalDataSet) {
      intervalDataSets.add(intervalDataSet);
      return this;
    }

    /** Adds a series data set. */
    @NonNull
    public Builder addSeriesDataSet(@NonNull SeriesDataSet seriesDataSet) {
      seriesDataSets.add(seriesDataSet);
      return this;
    }

    /** Returns a {@link ReadDataResponse}. */
    @NonNull
    public ReadDataResponse build() {
      return new ReadDataResponse(
          sampleDataSets.build(),
          intervalDataSets.build(),
          seriesDataSets.build());
    }
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ReadDataResponse)) {
      return false;
    }
    ReadDataResponse other = (ReadDataResponse) obj;
    // List equality compares element by element in order, so the same sets added in a different
    // order compare unequal.
    return Objects.equals(sampleDataSets, other.sampleDataSets) &&
        Objects.equals(intervalDataSets, other.intervalDataSets) &&
            Objects.equals(seriesDataSets, other.seriesDataSets);
  }

  @Override
  public int hashCode() {
    // Hashes the same three lists in the same order as equals, so equal responses get equal hash
    // codes.
    return Arrays.hashCode(new Object[] {sampleDataSets, intervalDataSets, seriesDataSets});
  }

  @Override
  @NonNull
  public String toString() {
    // Each element is followed by ", ", so the last one leaves a trailing separator. With one
    // sample set s and nothing else, the output is ReadDataResponse, then the lines
    // SampleDataSets: [s, ], IntervalDataSets: [] and SeriesDataSets: [].
    StringBuilder result = new StringBuilder(ReadDataResponse.class.getSimpleName());
    result.append("\nSampleDataSets: [");
    sampleDataSets.stream().forEach((sampleDataSet) -> result.append(sampleDataSet).append(", "));
    result.append("]\nIntervalDataSets: [");
    intervalDataSets.stream()
        .forEach((intervalDataSet) -> result.append(intervalDataSet).append(", "));
    result.append("]\nSeriesDataSets: [");
    seriesDataSets.stream()
        .forEach((seriesDataSet) -> result.append(seriesDataSet).append(", "));
    result.append("]");
    return result.toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // The returned position is later back-filled with the object's length by finishObjectHeader;
    // the creator's validateObjectHeader reads that length to find the end.
    int size = SafeParcelWriter.beginObjectHeader(dest);
    // With false, a null list would write nothing, but the constructor never stores null, so each
    // list is written, even when empty.
    SafeParcelWriter.writeTypedList(dest, 1, getSampleDataSets(), false);
    SafeParcelWriter.writeTypedList(dest, 2, getIntervalDataSets(), false);
    SafeParcelWriter.writeTypedList(dest, 3, getSeriesDataSets(), false);
    SafeParcelWriter.finishObjectHeader(dest, size);
  }

  /** Returns the data sets containing sample points. */
  @NonNull
  public List<SampleDataSet> getSampleDataSets() {
    return sampleDataSets;
  }

  /** Returns the data sets containing interval points. */
  @NonNull
  public List<IntervalDataSet> getIntervalDataSets() {
    return intervalDataSets;
  }

  /** Returns the data sets containing series points. */
  @NonNull
  public List<SeriesDataSet> getSeriesDataSets() {
    return seriesDataSets;
  }

  /**
   * Android finds the unparcel factory through this public static field, which must be named
   * CREATOR.
   */
  @NonNull
  public static final Parcelable.Creator<ReadDataResponse> CREATOR = new ReadDataResponseCreator();
}
