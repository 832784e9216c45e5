package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.android.libraries.healthdata.internal.ImmutableListBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents a request to read aggregated data.
 *
 * <p>A ReadAggregatedDataRequest is made up of specs for {@link CumulativeData}, {@link
 * StatisticalData} and {@link CountData}, read over a {@link TimeSpec}.
 */
@SafeParcelable.Class(creator = "ReadAggregatedDataRequestCreator")
public final class ReadAggregatedDataRequest extends AbstractSafeParcelable {

  @NonNull
  public static final Parcelable.Creator<ReadAggregatedDataRequest> CREATOR =
      new ReadAggregatedDataRequestCreator();

  /**
   * The raw list type relies on the builder and the creator only ever filling it with
   * CumulativeAggregationSpec elements, which the typed getter assumes.
   */
  @Field(getter = "getCumulativeAggregationSpecs", id = 1)
  private final List cumulativeAggregationSpecs;

  @Field(getter = "getStatisticalAggregationSpecs", id = 2)
  private final List statisticalAggregationSpecs;

  @Field(getter = "getCountAggregationSpecs", id = 3)
  private final List countAggregationSpecs;

  @Field(getter = "getTimeSpec", id = 4)
  private final TimeSpec timeSpec;

  /**
   * Package-private, so instances come from the builder or the parcel creator. Each list is
   * wrapped read-only so getter callers cannot change it; a null list throws NullPointerException
   * here.
   */
  @Constructor
  ReadAggregatedDataRequest(
      @Param(id = 1) List cumulativeAggregationSpecs,
      @Param(id = 2) List statisticalAggregationSpecs,
      @Param(id = 3) List countAggregationSpecs,
      @Param(id = 4) TimeSpec timeSpec) {
    this.cumulativeAggregationSpecs = Collections.unmodifiableList(cumulativeAggregationSpecs);
    this.statisticalAggregationSpecs = Collections.unmodifiableList(statisticalAggregationSpecs);
    this.countAggregationSpecs = Collections.unmodifiableList(countAggregationSpecs);
    this.timeSpec = timeSpec;
  }

  /** Returns a new Builder for creating a {@link ReadAggregatedDataRequest}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Returns the list of all {@link CumulativeAggregationSpec}s. */
  @NonNull
  public List<CumulativeAggregationSpec> getCumulativeAggregationSpecs() {
    return cumulativeAggregationSpecs;
  }

  /** Returns the list of all {@link StatisticalAggregationSpec}s. */
  @NonNull
  public List<StatisticalAggregationSpec> getStatisticalAggregationSpecs() {
    return statisticalAggregationSpecs;
  }

  /** Returns the list of all {@link CountAggregationSpec}s. */
  @NonNull
  public List<CountAggregationSpec> getCountAggregationSpecs() {
    return countAggregationSpecs;
  }

  /** Returns the {@link TimeSpec} for the read aggregated data request. */
  @NonNull
  public TimeSpec getTimeSpec() {
    return timeSpec;
  }

  /** Builder for a {@link ReadAggregatedDataRequest}. */
  public static final class Builder {
    /**
     * One accumulator per spec kind; the result of build() for each becomes the matching request list.
     */
    private final ImmutableListBuilder cumulativeAggregationSpecs = new ImmutableListBuilder<>();
    private final ImmutableListBuilder statisticalAggregationSpecs = new ImmutableListBuilder<>();
    private final ImmutableListBuilder countAggregationSpecs = new ImmutableListBuilder<>();
    /**
     * Stays null until setTimeSpec is called, and build rejects it while null.
     */
    private TimeSpec timeSpec;

    /** Adds a {@link CumulativeAggregationSpec} to fetch. */
    @NonNull
    public Builder addCumulativeAggregationSpec(
        @NonNull CumulativeAggregationSpec cumulativeAggregationSpec) {
      cumulativeAggregationSpecs.add(cumulativeAggregationSpec);
      return this;
    }

    /** Adds a {@link StatisticalAggregationSpec} to fetch. */
    @NonNull
    public Builder addStatisticalAggregationSpec(
        @NonNull StatisticalAggregationSpec statisticalAggregationSpec) {
      statisticalAggregationSpecs.add(statisticalAggregationSpec);
      return this;
    }

    /** Adds a {@link CountAggregationSpec} to fetch. */
    @NonNull
    public Builder addCountAggregationSpec(@NonNull CountAggregationSpec countAggregationSpec) {
      countAggregationSpecs.add(countAggregationSpec);
      return this;
    }

    /** Sets the {@link TimeSpec} for the read aggregated data request. */
    @NonNull
    public Builder setTimeSpec(@NonNull TimeSpec timeSpec) {
      this.timeSpec = timeSpec;
      return this;
    }

    /** Builds a {@link ReadAggregatedDataRequest}; the time spec must have been set. */
    @NonNull
    public ReadAggregatedDataRequest build() {
      // Only the time spec is checked, so a request with no specs of any kind still builds.
      Preconditions.checkState(this.timeSpec != null, "TimeSpec must be set");
      return new ReadAggregatedDataRequest(
          cumulativeAggregationSpecs.build(),
          statisticalAggregationSpecs.build(),
          countAggregationSpecs.build(),
          this.timeSpec);
    }
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof ReadAggregatedDataRequest)) {
      return false;
    }

    ReadAggregatedDataRequest other = (ReadAggregatedDataRequest) obj;
    // List equality is positional, so the same specs added in a different order make unequal
    // requests.
    return Objects.equals(this.cumulativeAggregationSpecs, other.cumulativeAggregationSpecs)
        && Objects.equals(this.statisticalAggregationSpecs, other.statisticalAggregationSpecs)
        && Objects.equals(this.countAggregationSpecs, other.countAggregationSpecs)
        && Objects.equals(this.timeSpec, other.timeSpec);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the four values that equals compares, keeping the two consistent.
    return Objects.hash(
        cumulativeAggregationSpecs, statisticalAggregationSpecs, countAggregationSpecs, timeSpec);
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // The returned position is what finishObjectHeader needs to close this object.
    int collect = SafeParcelWriter.beginObjectHeader(dest);
    // These ids must match the creator's switch cases; with a changed id the reader skips the
    // field as unknown.
    SafeParcelWriter.writeTypedList(dest, 1, getCumulativeAggregationSpecs(), false);
    SafeParcelWriter.writeTypedList(dest, 2, getStatisticalAggregationSpecs(), false);
    SafeParcelWriter.writeTypedList(dest, 3, getCountAggregationSpecs(), false);
    SafeParcelWriter.writeParcelable(dest, 4, getTimeSpec(), flags, false);
    SafeParcelWriter.finishObjectHeader(dest, collect);
  }
}
