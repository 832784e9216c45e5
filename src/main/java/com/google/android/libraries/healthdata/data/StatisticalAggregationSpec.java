package com.google.android.libraries.healthdata.data;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.util.Arrays;

/**
 * Specification for an arbitrary aggregation request of a {@link StatisticalDataType}.
 *
 * <p>If the {@link StatisticalDataType} is a {@link SeriesDataType}, series data from all child
 * data points of the given type within the timeframe is included by default. If
 * the {@link StatisticalDataType} is a {@link SampleDataType}, sample data from all the child data
 * points of the given type within the timeframe is always included.
 */
@SafeParcelable.Class(creator = "StatisticalAggregationSpecCreator")
public final class StatisticalAggregationSpec extends AbstractSafeParcelable
    implements AggregationSpec<StatisticalDataType> {
  @NonNull
  public static final Creator<StatisticalAggregationSpec> CREATOR =
      new StatisticalAggregationSpecCreator();

  @SafeParcelable.Field(getter = "isSeriesDataIncluded", id = 3)
  private final boolean seriesDataIncluded;

  /**
   * Ids are declared out of order here, but writeToParcel writes 1 to 4 and the creator reads them
   * by id, so the order does not matter.
   */
  @SafeParcelable.Field(getter = "getDataTypeName", id = 1, type = "java.lang.String")
  private final StatisticalDataType dataType;

  @SafeParcelable.Field(getter = "getDataOrigin", id = 2)
  private final DataOrigin dataOrigin;

  @SafeParcelable.Field(getter = "isSampleDataIncluded", id = 4)
  private final boolean sampleDataIncluded;

  @SafeParcelable.Constructor
  StatisticalAggregationSpec(
      @SafeParcelable.Param(id = 1) String dataType,
      @SafeParcelable.Param(id = 2) DataOrigin dataOrigin,
      @SafeParcelable.Param(id = 3) boolean seriesDataIncluded,
      @SafeParcelable.Param(id = 4) boolean sampleDataIncluded) {
    // The name is resolved to a data type and cast, so a name of a non-statistical type throws
    // ClassCastException.
    this.dataType = (StatisticalDataType) DataTypeHelper.dataTypeFromName(dataType);
    this.dataOrigin = dataOrigin;
    this.seriesDataIncluded = seriesDataIncluded;
    this.sampleDataIncluded = sampleDataIncluded;
  }

  private StatisticalAggregationSpec(Builder builder) {
    this.dataType = builder.dataType;
    this.dataOrigin = builder.dataOrigin;
    this.seriesDataIncluded = builder.seriesDataIncluded;
    this.sampleDataIncluded = builder.sampleDataIncluded;
  }

  /** Returns the data origin on which to aggregate. */
  @NonNull
  @Override
  public DataOrigin getDataOrigin() {
    return dataOrigin;
  }

  /** Returns the {@link StatisticalDataType} for this spec. */
  @NonNull
  @Override
  public StatisticalDataType getDataType() {
    return dataType;
  }

  /** Whether to include the child {@link SampleData} points in the aggregated result. */
  public boolean isSampleDataIncluded() {
    return sampleDataIncluded;
  }

  /** Whether to include the child {@link SeriesData} points in the aggregated result. */
  public boolean isSeriesDataIncluded() {
    return seriesDataIncluded;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof StatisticalAggregationSpec)) {
      return false;
    }

    StatisticalAggregationSpec other = (StatisticalAggregationSpec) o;
    // All four members are compared, matching the members hashed in hashCode.
    return seriesDataIncluded == other.seriesDataIncluded
        && sampleDataIncluded == other.sampleDataIncluded
        && StatisticalAggregationSpecEquality.areEqual(dataType, other.dataType)
        && StatisticalAggregationSpecEquality.areEqual(dataOrigin, other.dataOrigin);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(
        new Object[] {dataType, dataOrigin, seriesDataIncluded, sampleDataIncluded});
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(dest);
    // Ids must match the cases read in StatisticalAggregationSpecCreator.
    SafeParcelWriter.writeString(dest, 1, dataType.getName(), false);
    SafeParcelWriter.writeParcelable(dest, 2, getDataOrigin(), flags, false);
    SafeParcelWriter.writeBoolean(dest, 3, isSeriesDataIncluded());
    SafeParcelWriter.writeBoolean(dest, 4, isSampleDataIncluded());
    SafeParcelWriter.finishObjectHeader(dest, start);
  }

  @NonNull
  public static Builder builder(@NonNull StatisticalDataType dataType) {
    return new Builder(dataType);
  }

  /**
   * Builder for {@link StatisticalAggregationSpec}.
   */
  public static final class Builder
      extends AbstractAggregationSpecBuilder<
          Builder, StatisticalAggregationSpec, StatisticalDataType> {
    private boolean seriesDataIncluded;
    private boolean sampleDataIncluded;

    Builder(StatisticalDataType dataType) {
      super(dataType);
      // Both default to true, so a fresh builder already meets the rule that a sample type
      // includes sample data and a series type includes series data.
      this.seriesDataIncluded = true;
      this.sampleDataIncluded = true;
    }

    /** Sets whether to include the child {@link SampleData} points in the aggregated result. */
    @NonNull
    public Builder setSampleDataIncluded(boolean sampleDataIncluded) {
      // Only turning sample data off for a SampleDataType is rejected; true is always accepted and
      // other types may opt out.
      Preconditions.checkArgument(
          !(dataType instanceof SampleDataType) || sampleDataIncluded,
          "SampleData must be included when aggregating SampleDataType");
      this.sampleDataIncluded = sampleDataIncluded;
      return this;
    }

    /** Sets whether to include the child {@link SeriesData} points in the aggregated result. */
    @NonNull
    public Builder setSeriesDataIncluded(boolean seriesDataIncluded) {
      // Only turning series data off for a SeriesDataType is rejected; true is always accepted and
      // other types may opt out.
      Preconditions.checkArgument(
          !(dataType instanceof SeriesDataType) || seriesDataIncluded,
          "SeriesData must be included when aggregating SeriesDataType");
      this.seriesDataIncluded = seriesDataIncluded;
      return this;
    }

    @NonNull
    @Override
    public StatisticalAggregationSpec build() {
      // No extra checks here, because the defaults and the two setters already keep the inclusion
      // rules for specs made by this builder.
      return new StatisticalAggregationSpec(this);
    }

    @NonNull
    protected Builder getThis() {
      // Lets the setters inherited from AbstractAggregationSpecBuilder return this concrete
      // Builder for chaining.
      return this;
    }
  }
}
