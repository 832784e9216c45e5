package com.google.android.libraries.healthdata.data;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Objects;

/**
 * Wrapper class for aggregated statistical data: min, max and average values for a specific
 * {@link StatisticalDataType}.
 */
@SafeParcelable.Class(creator = "StatisticalDataCreator")
public final class StatisticalData extends AbstractSafeParcelable implements AggregatedData<StatisticalDataType> {
  @NonNull
  public static final Creator<StatisticalData> CREATOR = new StatisticalDataCreator();

  /**
   * Sent by name under id 1. The parcel constructor casts the looked-up type back to
   * StatisticalDataType, so a name that resolves to another kind of type fails with
   * ClassCastException.
   */
  @Field(getter = "getDataTypeName", id = 1, type = "java.lang.String")
  private final StatisticalDataType dataType;

  /**
   * Stored in the parcel as epoch milliseconds. Anything finer than a millisecond is dropped on a
   * round trip, so the copy may not equal the original.
   */
  @Field(getter = "getSerializedStartTime", id = 2, type = "java.lang.Long")
  @Nullable
  private final Instant startTime;

  @Field(getter = "getSerializedEndTime", id = 3, type = "java.lang.Long")
  @Nullable
  private final Instant endTime;

  /**
   * Ids 7 and 8 come after the value ids 4 to 6. The ids are the contract with
   * StatisticalDataCreator, so never renumber or reuse them.
   */
  @Field(getter = "getStartLocalDateTimeString", id = 7, type = "java.lang.String")
  @Nullable
  private final LocalDateTime startLocalDateTime;

  @Field(getter = "getEndLocalDateTimeString", id = 8, type = "java.lang.String")
  @Nullable
  private final LocalDateTime endLocalDateTime;

  @Field(getter = "getMin", id = 4)
  @Nullable
  private final AggregatedValue min;

  @Field(getter = "getMax", id = 5)
  @Nullable
  private final AggregatedValue max;

  @Field(getter = "getAvg", id = 6)
  @Nullable
  private final AggregatedValue avg;

  /**
   * Constructs a data instance using the {@link StatisticalData.Builder}.
   *
   * @param builder The builder that contains all the parameters passed by the user.
   */
  StatisticalData(Builder builder) {
    // All four time values are copied from the builder's time spec as they are, nulls included.
    dataType = builder.dataType;
    startTime = builder.timeSpec.getStartTime();
    endTime = builder.timeSpec.getEndTime();
    startLocalDateTime = builder.timeSpec.getStartLocalDateTime();
    endLocalDateTime = builder.timeSpec.getEndLocalDateTime();
    min = builder.min;
    max = builder.max;
    avg = builder.avg;
  }

  @NonNull
  @Override
  public StatisticalDataType getDataType() {
    return dataType;
  }

  @Nullable
  @Override
  public LocalDateTime getStartLocalDateTime() {
    return startLocalDateTime;
  }

  @Nullable
  @Override
  public LocalDateTime getEndLocalDateTime() {
    return endLocalDateTime;
  }

  @Override
  @Nullable
  public Instant getStartTime() {
    return startTime;
  }

  @Override
  @Nullable
  public Instant getEndTime() {
    return endTime;
  }

  /**
   * Returns the minimum value for this set of statistical data, or null if it is not set.
   *
   * @return The minimum value for this set of statistical data, or null if it is not set.
   */
  @Nullable
  public AggregatedValue getMin() {
    return min;
  }

  /**
   * Returns the maximum value for this set of statistical data, or null if it is not set.
   *
   * @return The maximum value for this set of statistical data, or null if it is not set.
   */
  @Nullable
  public AggregatedValue getMax() {
    return max;
  }

  /**
   * Returns the average value for this set of statistical data, or null if it is not set.
   *
   * @return The average value for this set of statistical data, or null if it is not set.
   */
  @Nullable
  public AggregatedValue getAvg() {
    return avg;
  }

  /**
   * Builder for {@link StatisticalData}.
   */
  public static final class Builder extends AbstractAggregatedDataBuilder<Builder, StatisticalDataType, StatisticalData> {

    private AggregatedValue min;
    private AggregatedValue max;
    private AggregatedValue avg;

    Builder(@NonNull StatisticalDataType dataType) {
      super(dataType);
    }

    /**
     * Sets the minimum value for this set of statistical data. Optional field.
     *
     * @param min The minimum value for this set of statistical data.
     */
    @NonNull
    public Builder setMin(@NonNull AggregatedValue min) {
      // The check runs before the assignment, so the stored value only changes if it returns
      // normally.
      checkDataTypesMatch(min);
      this.min = min;
      return this;
    }

    /**
     * Sets the maximum value for this set of statistical data. Optional field.
     *
     * @param max The maximum value for this set of statistical data.
     */
    @NonNull
    public Builder setMax(@NonNull AggregatedValue max) {
      checkDataTypesMatch(max);
      this.max = max;
      return this;
    }

    /**
     * Sets the average value for this set of statistical data. Optional field.
     *
     * @param avg The average value for this set of statistical data.
     */
    @NonNull
    public Builder setAvg(@NonNull AggregatedValue avg) {
      checkDataTypesMatch(avg);
      this.avg = avg;
      return this;
    }

    @Override
    @NonNull
    protected StatisticalData getBuiltInstance() {
      return new StatisticalData(this);
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }
  }

  /**
   * Returns a new Builder, which can be used to build {@link StatisticalData} object. Each {@link StatisticalData} is
   * linked to exactly one {@link StatisticalDataType}.
   *
   * @param dataType The {@link StatisticalDataType} linked to the data passed in.
   */
  @NonNull
  public static Builder builder(@NonNull StatisticalDataType dataType) {
    return new Builder(dataType);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof StatisticalData)) {
      return false;
    }

    StatisticalData that = (StatisticalData) o;
    // Compares the same eight fields that hashCode hashes, which keeps the two consistent.
    return Objects.equals(startTime, that.startTime)
      && Objects.equals(endTime, that.endTime)
      && Objects.equals(dataType, that.dataType)
      && Objects.equals(startLocalDateTime, that.startLocalDateTime)
      && Objects.equals(endLocalDateTime, that.endLocalDateTime)
      && Objects.equals(min, that.min)
      && Objects.equals(max, that.max)
      && Objects.equals(avg, that.avg);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{
        dataType, startTime, endTime, startLocalDateTime, endLocalDateTime, min, max, avg});
  }

  @NonNull
  @Override
  public String toString() {
    // Prints the instant when it is set, otherwise the local date-time, for example "Statistical
    // <name> <start> - <end> (avg: ..., min: ..., max: ...)".
    return "Statistical "
      + dataType.getName()
      + " "
      + ((getStartTime() != null) ? getStartTime() : getStartLocalDateTime())
      + " - "
      + ((getEndTime() != null) ? getEndTime() : getEndLocalDateTime())
      + " (avg: "
      + getAvg()
      + ", min: "
      + getMin()
      + ", max: "
      + getMax()
      + ")";
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // Fields are written in id order, but the creator matches them by id, so their order in the
    // parcel does not matter. With writeNull false, a null value leaves its field out, and the
    // creator then keeps its default of null.
    int begin = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, dataType.getName(), false);
    // toEpochMilli throws ArithmeticException for instants outside the range of a long in
    // milliseconds.
    SafeParcelWriter.writeLongObject(dest, 2, startTime != null ? startTime.toEpochMilli() : null, false);
    SafeParcelWriter.writeLongObject(dest, 3, endTime != null ? endTime.toEpochMilli() : null, false);
    SafeParcelWriter.writeParcelable(dest, 4, getMin(), flags, false);
    SafeParcelWriter.writeParcelable(dest, 5, getMax(), flags, false);
    SafeParcelWriter.writeParcelable(dest, 6, getAvg(), flags, false);
    // Local date-times are sent as the ISO-8601 text produced by toString.
    SafeParcelWriter.writeString(dest, 7, startLocalDateTime != null ? startLocalDateTime.toString() : null, false);
    SafeParcelWriter.writeString(dest, 8, endLocalDateTime != null ? endLocalDateTime.toString() : null, false);
    SafeParcelWriter.finishObjectHeader(dest, begin);
  }

  /**
   * Used by StatisticalDataCreator. The parameter order differs from the id order, so match
   * arguments by their id rather than their position.
   */
  @SafeParcelable.Constructor
  StatisticalData(
    @Param(id = 1) String dataTypeName,
    @Nullable @Param(id = 2) Long serializedStartTime,
    @Nullable @Param(id = 3) Long serializedEndTime,
    @Nullable @Param(id = 7) String startLocalDateTimeString,
    @Nullable @Param(id = 8) String endLocalDateTimeString,
    @Nullable @Param(id = 4) AggregatedValue min,
    @Nullable @Param(id = 5) AggregatedValue max,
    @Nullable @Param(id = 6) AggregatedValue avg) {

    this.dataType = (StatisticalDataType) DataTypeHelper.dataTypeFromName(dataTypeName);
    this.startTime = TimeConverter.toInstant(serializedStartTime);
    this.endTime = TimeConverter.toInstant(serializedEndTime);
    this.startLocalDateTime = TimeConverter.toLocalDateTime(startLocalDateTimeString);
    this.endLocalDateTime = TimeConverter.toLocalDateTime(endLocalDateTimeString);
    this.min = min;
    this.max = max;
    this.avg = avg;
  }
}
