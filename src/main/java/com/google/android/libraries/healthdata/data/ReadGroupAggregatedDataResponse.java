/*
 * Carries the result of a grouped aggregate read as three read-only lists of cumulative,
 * statistical and count data sets. The nested Builder gathers sets of each kind and passes the
 * built lists to the package-private constructor, which wraps them as unmodifiable. writeToParcel
 * emits them as field ids 1 to 3, and ReadGroupAggregatedDataResponseCreator reads those ids back
 * into the same constructor. equals, hashCode and toString all cover the three lists in a fixed
 * order.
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

/** The response of {@code ReadGroupAggregatedDataRequest} */
@SafeParcelable.Class(creator = "ReadGroupAggregatedDataResponseCreator")
public class ReadGroupAggregatedDataResponse extends AbstractSafeParcelable {
  /**
   * Ids 1 to 3 must agree with writeToParcel and the creator's switch; changing only one side
   * drops or misplaces a list on decode.
   */
  @SafeParcelable.Field(id = 1, getter = "getCumulativeDataSets")
  private final List<CumulativeDataSet> cumulativeDataSets;

  @SafeParcelable.Field(id = 2, getter = "getStatisticalDataSets")
  private final List<StatisticalDataSet> statisticalDataSets;

  @SafeParcelable.Field(id = 3, getter = "getCountDataSets")
  private final List<CountDataSet> countDataSets;

  /** Construct a new response from the given parts. */
  @SafeParcelable.Constructor
  ReadGroupAggregatedDataResponse(
      @SafeParcelable.Param(id = 1) List<CumulativeDataSet> cumulativeDataSets,
      @SafeParcelable.Param(id = 2) List<StatisticalDataSet> statisticalDataSets,
      @SafeParcelable.Param(id = 3) List<CountDataSet> countDataSets) {
    // Wraps without copying, so the caller's list backs this view. A null argument throws
    // NullPointerException here, which is what happens when a parcel omits one of the fields.
    this.cumulativeDataSets = Collections.unmodifiableList(cumulativeDataSets);
    this.statisticalDataSets = Collections.unmodifiableList(statisticalDataSets);
    this.countDataSets = Collections.unmodifiableList(countDataSets);
  }

  @Override
  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    }
    // Any subclass instance also passes this check, and it is then compared by the three lists
    // alone.
    if (!(other instanceof ReadGroupAggregatedDataResponse)) {
      return false;
    }
    ReadGroupAggregatedDataResponse that = (ReadGroupAggregatedDataResponse) other;
    // Order matters: list equality compares element by element, so the same sets in another order
    // are unequal.
    return Objects.equals(cumulativeDataSets, that.cumulativeDataSets) &&
        Objects.equals(statisticalDataSets, that.statisticalDataSets) &&
            Objects.equals(countDataSets, that.countDataSets);
  }

  @Override
  public int hashCode() {
    // Uses the same lists in the same order as equals, so equal responses hash equally.
    return Arrays.hashCode(new Object[] {cumulativeDataSets, statisticalDataSets, countDataSets});
  }

  @Override
  @NonNull
  public String toString() {
    // getClass() names the runtime class, so a subclass prints its own name. Every element is
    // followed by ", "; with one count set c and nothing else, the text ends with CountDataSets:
    // [c, ].
    StringBuilder result = new StringBuilder(getClass().getSimpleName());
    result.append("\nCumulativeDataSets: [");
    cumulativeDataSets
        .stream()
        .forEach((cumulativeDataSet) -> result.append(cumulativeDataSet).append(", "));
    result.append("]\nStatisticalDataSets: [");
    statisticalDataSets
        .stream()
        .forEach((statisticalDataSet) -> result.append(statisticalDataSet).append(", "));
    result.append("]\nCountDataSets: [");
    countDataSets.stream().forEach((countDataSet) -> result.append(countDataSet).append(", "));
    result.append("]");
    return result.toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // finishObjectHeader back-fills this position with the object's length, which is how the
    // creator knows where to stop.
    int size = SafeParcelWriter.beginObjectHeader(dest);
    // With false, a null list would write nothing, but the constructor never stores null, so each
    // list is written, even when empty.
    SafeParcelWriter.writeTypedList(dest, 1, getCumulativeDataSets(), false);
    SafeParcelWriter.writeTypedList(dest, 2, getStatisticalDataSets(), false);
    SafeParcelWriter.writeTypedList(dest, 3, getCountDataSets(), false);
    SafeParcelWriter.finishObjectHeader(dest, size);
  }

  /** Returns a builder for {@link ReadGroupAggregatedDataResponse}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Returns the list of calculated cumulaties corresponding to the response. */
  @NonNull
  public List<CumulativeDataSet> getCumulativeDataSets() {
    return cumulativeDataSets;
  }

  /** Returns the list of calculated statisticals corresponding to the response. */
  @NonNull
  public List<StatisticalDataSet> getStatisticalDataSets() {
    return statisticalDataSets;
  }

  /** Returns the list of calculated counts corresponding to the response. */
  @NonNull
  public List<CountDataSet> getCountDataSets() {
    return countDataSets;
  }

  /** Builder of {@link ReadGroupAggregatedDataResponse}. */
  public static final class Builder {
    private final ImmutableListBuilder<CumulativeDataSet> cumulativeDataSets;
    private final ImmutableListBuilder<StatisticalDataSet> statisticalDataSets;
    private final ImmutableListBuilder<CountDataSet> countDataSets;

    public Builder() {
      cumulativeDataSets = new ImmutableListBuilder<>();
      statisticalDataSets = new ImmutableListBuilder<>();
      countDataSets = new ImmutableListBuilder<>();
    }

    /** Adds a {@link CumulativeDataSet} to the builder. */
    @NonNull
    public Builder addCumulativeDataSet(@NonNull CumulativeDataSet cumulativeDataSet) {
      cumulativeDataSets.add(cumulativeDataSet);
      return this;
    }

    /** Adds a {@link StatisticalDataSet} to the builder. */
    @NonNull
    public Builder addStatisticalDataSet(@NonNull StatisticalDataSet statisticalDataSet) {
      statisticalDataSets.add(statisticalDataSet);
      return this;
    }

    /** Adds a {@link CountDataSet} to the builder. */
    @NonNull
    public Builder addCountDataSet(@NonNull CountDataSet countDataSet) {
      countDataSets.add(countDataSet);
      return this;
    }

    /** Returns a {@link ReadGroupAggregatedDataResponse}. */
    @NonNull
    public ReadGroupAggregatedDataResponse build() {
      return new ReadGroupAggregatedDataResponse(
          cumulativeDataSets.build(),
          statisticalDataSets.build(),
          countDataSets.build());
    }
  }

  /**
   * Android locates the unparcel factory through this public static field named CREATOR.
   */
  @NonNull
  public static final Parcelable.Creator<ReadGroupAggregatedDataResponse> CREATOR =
      new ReadGroupAggregatedDataResponseCreator();
}
