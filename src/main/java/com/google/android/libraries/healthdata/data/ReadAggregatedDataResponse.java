/*
 * Holds three lists of aggregated results (cumulative, statistical and count) and can be written
 * to and read back from a Parcel. The Builder gathers items of each kind and passes the built
 * lists to the package-private constructor, which wraps each one in an unmodifiable view.
 * ReadAggregatedDataResponseCreator calls the same constructor when it reads a parcel. Field ids 1
 * to 3 link the @Field annotations, writeToParcel and the creator's switch, so all three must
 * change together.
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

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Represents a response to a successful read aggregate data request. */
@SafeParcelable.Class(creator = "ReadAggregatedDataResponseCreator")
public final class ReadAggregatedDataResponse extends AbstractSafeParcelable {

  /**
   * Android reads this static CREATOR field to rebuild instances from a Parcel.
   */
  @NonNull
  public static final Parcelable.Creator<ReadAggregatedDataResponse> CREATOR =
      new ReadAggregatedDataResponseCreator();

  /**
   * Id 1 here must match the id written in writeToParcel and the case read in the creator.
   */
  @Field(getter = "getCumulativeDataList", id = 1)
  private final List cumulativeData;

  @Field(getter = "getStatisticalDataList", id = 2)
  private final List statisticalData;

  @Field(getter = "getCountDataList", id = 3)
  private final List countData;

  @Constructor
  ReadAggregatedDataResponse(
      @Param(id = 1) List cumulativeData,
      @Param(id = 2) List statisticalData,
      @Param(id = 3) List countData) {
    // Each field is a view over the given list, not a copy, and callers cannot change it through
    // the getters.
    this.cumulativeData = Collections.unmodifiableList(cumulativeData);
    this.statisticalData = Collections.unmodifiableList(statisticalData);
    this.countData = Collections.unmodifiableList(countData);
  }

  /** Returns the list of {@link CumulativeData}s. */
  @NonNull
  public List<CumulativeData> getCumulativeDataList() {
    return cumulativeData;
  }

  /** Returns the list of {@link StatisticalData}s. */
  @NonNull
  public List<StatisticalData> getStatisticalDataList() {
    return statisticalData;
  }

  /** Returns the list of {@link CountData}s. */
  @NonNull
  public List<CountData> getCountDataList() {
    return countData;
  }

  /** Returns a new Builder for creating a {@link ReadAggregatedDataResponse}. */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder for a {@link ReadAggregatedDataResponse}
   *
   * <p>This class is mutable and no thread safety is provided.
   */
  public static final class Builder {

    /**
     * One accumulator per data kind; the result of build() for each becomes the matching response
     * list.
     */
    private final ImmutableListBuilder cumulativeData = new ImmutableListBuilder<>();
    private final ImmutableListBuilder statisticalData = new ImmutableListBuilder<>();
    private final ImmutableListBuilder countData = new ImmutableListBuilder<>();

    /** Adds a {@link CumulativeData} to the response. */
    @NonNull
    public Builder addCumulativeData(@NonNull CumulativeData cumulativeData) {
      // The parameter shadows the field, so this. is what selects the builder's list.
      this.cumulativeData.add(cumulativeData);
      return this;
    }

    /** Adds a {@link StatisticalData} to the response. */
    @NonNull
    public Builder addStatisticalData(@NonNull StatisticalData statisticalData) {
      this.statisticalData.add(statisticalData);
      return this;
    }

    /** Adds a {@link CountData} to the response. */
    @NonNull
    public Builder addCountData(@NonNull CountData countData) {
      this.countData.add(countData);
      return this;
    }

    /** Builds a {@link ReadAggregatedDataResponse}. */
    @NonNull
    public ReadAggregatedDataResponse build() {
      // The lists go to the constructor in field-id order 1, 2, 3, the same order the creator
      // uses.
      return new ReadAggregatedDataResponse(
          cumulativeData.build(), statisticalData.build(), countData.build());
    }
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false here.
    if (!(o instanceof ReadAggregatedDataResponse)) {
      return false;
    }
    ReadAggregatedDataResponse other = (ReadAggregatedDataResponse) o;
    // List equality compares elements in order, so the same items added in a different order give
    // unequal responses.
    return Objects.equals(this.cumulativeData, other.cumulativeData)
        && Objects.equals(this.statisticalData, other.statisticalData)
        && Objects.equals(this.countData, other.countData);
  }

  @Override
  public int hashCode() {
    // Hashes the same three lists that equals compares, so equal responses get equal hash codes.
    return Objects.hash(cumulativeData, statisticalData, countData);
  }

  @Override
  @NonNull
  public String toString() {
    // One cumulative item a and two empty lists give four lines: the class name, "CumulativeData:
    // [a, ]", "StatisticalData: []" and "CountData: []". Each item is followed by a comma and a
    // space, including the last one.
    StringBuilder builder = new StringBuilder(ReadAggregatedDataResponse.class.getSimpleName());
    builder.append("\n" + "CumulativeData: [");
    cumulativeData.stream().forEach(data -> builder.append(data + ", "));
    builder.append("]\n" + "StatisticalData: [");
    statisticalData.stream().forEach(data -> builder.append(data + ", "));
    builder.append("]\n" + "CountData: [");
    countData.stream().forEach(data -> builder.append(data + ", "));
    return builder.append("]").toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // beginObjectHeader reserves a header and returns its position. finishObjectHeader later fills
    // in the length, which the creator's validateObjectHeader reads back as the end bound.
    int collect = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeTypedList(dest, 1, getCumulativeDataList(), false);
    SafeParcelWriter.writeTypedList(dest, 2, getStatisticalDataList(), false);
    SafeParcelWriter.writeTypedList(dest, 3, getCountDataList(), false);
    SafeParcelWriter.finishObjectHeader(dest, collect);
  }
}
