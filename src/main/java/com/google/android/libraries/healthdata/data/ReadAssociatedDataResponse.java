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

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Response type holding the data sets and aggregations read for a time range. */
@SafeParcelable.Class(creator = "ReadAssociatedDataResponseCreator")
public final class ReadAssociatedDataResponse extends AbstractSafeParcelable {
  /** Builder class for {@link ReadAssociatedDataResponse}. */
  public static final class Builder {
    private Instant startTime;
    private Instant endTime;
    private final ImmutableListBuilder<IntervalDataSet> intervalDataSets =
        new ImmutableListBuilder<>();
    private final ImmutableListBuilder<SampleDataSet> sampleDataSets = new ImmutableListBuilder<>();
    private final ImmutableListBuilder<CumulativeData> cumulativeData =
        new ImmutableListBuilder<>();
    private final ImmutableListBuilder<StatisticalData> statisticalData =
        new ImmutableListBuilder<>();
    private final ImmutableListBuilder<CountData> countData = new ImmutableListBuilder<>();
    private final ImmutableListBuilder<SeriesDataSet> seriesDataSets = new ImmutableListBuilder<>();

    /**
     * Add an interval data set {@link IntervalDataSet} Can be called multiple times to append to the
     * full list of data sets.
     */
    @NonNull
    public Builder addIntervalDataSet(@NonNull IntervalDataSet intervalDataSet) {
      intervalDataSets.add(intervalDataSet);
      return this;
    }

    /**
     * Add a sample data set {@link SampleDataSet} Can be called multiple times to append to the
     * full list of data sets.
     */
    @NonNull
    public Builder addSampleDataSet(@NonNull SampleDataSet sampleDataSet) {
      sampleDataSets.add(sampleDataSet);
      return this;
    }

    /**
     * Add a cumulative aggregation {@link CumulativeData} Can be called multiple times to append to
     * the full list of cumulative aggregation.
     */
    @NonNull
    public Builder addCumulativeData(@NonNull CumulativeData cumulative) {
      cumulativeData.add(cumulative);
      return this;
    }

    /**
     * Add a statistical aggregation {@link StatisticalData} Can be called multiple times to append
     * to the full list of statistical aggregation.
     */
    @NonNull
    public Builder addStatisticalData(@NonNull StatisticalData statistical) {
      statisticalData.add(statistical);
      return this;
    }

    /**
     * Add a count aggregation {@link CountData} Can be called multiple times to append to the full
     * list of count aggregation.
     */
    @NonNull
    public Builder addCountData(@NonNull CountData count) {
      countData.add(count);
      return this;
    }

    /**
     * Add a series data {@link SeriesDataSet} Can be called multiple times to append to the full
     * list of series data.
     */
    @NonNull
    public Builder addSeriesDataSet(@NonNull SeriesDataSet intervalDataSet) {
      seriesDataSets.add(intervalDataSet);
      return this;
    }

    /** Sets the start of the time range, truncated to milliseconds. Required. */
    @NonNull
    public Builder setStartTime(@NonNull Instant startTime) {
      // Truncated here so build() checks order on the values actually stored. Without it, start
      // 10:00:00.1234 and end 10:00:00.1236 would pass isBefore, yet both would be stored as
      // 10:00:00.123.
      this.startTime = startTime.truncatedTo(ChronoUnit.MILLIS);
      return this;
    }

    /** Sets the end of the time range, truncated to milliseconds. Required. */
    @NonNull
    public Builder setEndTime(@NonNull Instant endTime) {
      // Truncated for the same reason as in setStartTime.
      this.endTime = endTime.truncatedTo(ChronoUnit.MILLIS);
      return this;
    }

    /**
     * Returns a new instance of {@link ReadAssociatedDataResponse} if all the build prerequisites
     * are met.
     *
     * <p>Fails if startTime or endTime is not set or startTime is not before endTime.
     */
    @NonNull
    public ReadAssociatedDataResponse build() {
      // Both null checks must come before the isBefore call, which would otherwise throw
      // NullPointerException instead of naming the missing field. Equal times are rejected, so a
      // zero-length range cannot be built.
      Preconditions.checkState(this.startTime != null, "startTime must be set");
      Preconditions.checkState(this.endTime != null, "endTime must be set");
      Preconditions.checkState(this.startTime.isBefore(this.endTime), "startTime must be earlier than endTime");

      // Times go in as epoch milliseconds, the same form the parcel carries. Built and unparcelled
      // instances therefore pass through one constructor.
      return new ReadAssociatedDataResponse(
          startTime.toEpochMilli(),
          endTime.toEpochMilli(),
          intervalDataSets.build(),
          sampleDataSets.build(),
          cumulativeData.build(),
          statisticalData.build(),
          countData.build(),
          seriesDataSets.build());
    }
  }

  @NonNull
  public static final Parcelable.Creator<ReadAssociatedDataResponse> CREATOR =
      new ReadAssociatedDataResponseCreator();

  /**
   * Field ids are the parcel's wire identity. They must match writeToParcel and the cases in
   * ReadAssociatedDataResponseCreator. Changing an id stops parcels written with the old id from
   * reading back. The type is Long because the Instant travels as epoch milliseconds.
   */
  @Field(getter = "getSerializedStartTime", id = 1, type = "java.lang.Long")
  private final Instant startTime;

  @Field(getter = "getSerializedEndTime", id = 2, type = "java.lang.Long")
  private final Instant endTime;

  @Field(getter = "getIntervalDataSets", id = 3)
  private final List<IntervalDataSet> intervalDataSets;

  @Field(getter = "getSampleDataSets", id = 4)
  private final List<SampleDataSet> sampleDataSets;

  @Field(getter = "getCumulativeData", id = 5)
  private final List<CumulativeData> cumulativeData;

  @Field(getter = "getStatisticalData", id = 6)
  private final List<StatisticalData> statisticalData;

  @Field(getter = "getCountData", id = 7)
  private final List<CountData> countData;

  @Field(getter = "getSeriesDataSets", id = 8)
  private final List<SeriesDataSet> seriesDataSets;

  /**
   * This is the one path for both the builder and the creator. Each list must be non-null, since
   * Collections.unmodifiableList throws NullPointerException on null.
   */
  @Constructor
  ReadAssociatedDataResponse(
      @Param(id = 1) long startTime,
      @Param(id = 2) long endTime,
      @Param(id = 3) List<IntervalDataSet> intervalDataSets,
      @Param(id = 4) List<SampleDataSet> sampleDataSets,
      @Param(id = 5) List<CumulativeData> cumulativeData,
      @Param(id = 6) List<StatisticalData> statisticalData,
      @Param(id = 7) List<CountData> countData,
      @Param(id = 8) List<SeriesDataSet> seriesDataSets) {
    this.startTime = TimeConverter.toInstant(startTime);
    this.endTime = TimeConverter.toInstant(endTime);
    // Wrapped read-only, so callers of the getters cannot modify the lists through them.
    this.intervalDataSets = Collections.unmodifiableList(intervalDataSets);
    this.sampleDataSets = Collections.unmodifiableList(sampleDataSets);
    this.cumulativeData = Collections.unmodifiableList(cumulativeData);
    this.statisticalData = Collections.unmodifiableList(statisticalData);
    this.countData = Collections.unmodifiableList(countData);
    this.seriesDataSets = Collections.unmodifiableList(seriesDataSets);
  }

  /** Returns a new instance of {@link Builder} */
  @NonNull
  public static Builder builder() {
    return new Builder();
  }

  /** Returns a list of {@link CountData} */
  @NonNull
  public List<CountData> getCountData() {
    return countData;
  }

  /** Returns a list of {@link CumulativeData} */
  @NonNull
  public List<CumulativeData> getCumulativeData() {
    return cumulativeData;
  }

  /** Returns end of the time range. */
  @NonNull
  public Instant getEndTime() {
    return endTime;
  }

  /** Returns a list of {@link IntervalDataSet} */
  @NonNull
  public List<IntervalDataSet> getIntervalDataSets() {
    return intervalDataSets;
  }

  /** Returns list of {@link SampleDataSet} */
  @NonNull
  public List<SampleDataSet> getSampleDataSets() {
    return sampleDataSets;
  }

  /** Returns list of {@link SeriesDataSet} */
  @NonNull
  public List<SeriesDataSet> getSeriesDataSets() {
    return seriesDataSets;
  }

  /** Returns start of the time range. */
  @NonNull
  public Instant getStartTime() {
    return startTime;
  }

  /** Returns a list of {@link StatisticalData} */
  @NonNull
  public List<StatisticalData> getStatisticalData() {
    return statisticalData;
  }

  /**
   * Compares all eight fields. hashCode must use the same set so that equal responses hash alike.
   */
  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ReadAssociatedDataResponse)) {
      return false;
    }
    ReadAssociatedDataResponse other = (ReadAssociatedDataResponse) obj;
    return ReadAssociatedDataResponseEquality.equal(startTime, other.startTime)
        && ReadAssociatedDataResponseEquality.equal(endTime, other.endTime)
        && ReadAssociatedDataResponseEquality.equal(intervalDataSets, other.intervalDataSets)
        && ReadAssociatedDataResponseEquality.equal(sampleDataSets, other.sampleDataSets)
        && ReadAssociatedDataResponseEquality.equal(cumulativeData, other.cumulativeData)
        && ReadAssociatedDataResponseEquality.equal(statisticalData, other.statisticalData)
        && ReadAssociatedDataResponseEquality.equal(countData, other.countData)
        && ReadAssociatedDataResponseEquality.equal(seriesDataSets, other.seriesDataSets);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals. Add or remove a field in both places together.
    return Arrays.hashCode(
        new Object[] {
          startTime,
          endTime,
          intervalDataSets,
          sampleDataSets,
          cumulativeData,
          statisticalData,
          countData,
          seriesDataSets
        });
  }

  /**
   * Every element is followed by ", ", so a list with one element prints as "[x, ]" and an empty
   * list prints as "[]".
   */
  @Override
  @NonNull
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder(ReadAssociatedDataResponse.class.getSimpleName());
    stringBuilder.append(" ").append(getStartTime()).append(" - ").append(getEndTime());
    stringBuilder.append("\nIntervalDataSets: [");
    this.intervalDataSets.stream().forEach(it -> stringBuilder.append(it).append(", "));
    stringBuilder.append("]\nSampleDataSets: [");
    this.sampleDataSets.stream().forEach(it -> stringBuilder.append(it).append(", "));
    stringBuilder.append("]\nSeriesDataSets: [");
    this.seriesDataSets.stream().forEach(it -> stringBuilder.append(it).append(", "));
    stringBuilder.append("]\nCumulativeData: [");
    this.cumulativeData.stream().forEach(it -> stringBuilder.append(it).append(", "));
    stringBuilder.append("]\nStatisticalData: [");
    this.statisticalData.stream().forEach(it -> stringBuilder.append(it).append(", "));
    stringBuilder.append("]\nCountData: [");
    this.countData.stream().forEach(it -> stringBuilder.append(it).append(", "));
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Write order need not follow the ids, because the creator dispatches by id. The position from
   * beginObjectHeader must reach finishObjectHeader so the object's length can be recorded.
   */
  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int validTo = SafeParcelWriter.beginObjectHeader(dest);
    // Written as epoch milliseconds, matching the Long type declared on the field.
    SafeParcelWriter.writeLongObject(dest, 1, startTime.toEpochMilli(), false);
    SafeParcelWriter.writeLongObject(dest, 2, endTime.toEpochMilli(), false);
    SafeParcelWriter.writeTypedList(dest, 3, getIntervalDataSets(), false);
    SafeParcelWriter.writeTypedList(dest, 4, getSampleDataSets(), false);
    SafeParcelWriter.writeTypedList(dest, 5, getCumulativeData(), false);
    SafeParcelWriter.writeTypedList(dest, 6, getStatisticalData(), false);
    SafeParcelWriter.writeTypedList(dest, 7, getCountData(), false);
    SafeParcelWriter.writeTypedList(dest, 8, getSeriesDataSets(), false);
    SafeParcelWriter.finishObjectHeader(dest, validTo);
  }
}
