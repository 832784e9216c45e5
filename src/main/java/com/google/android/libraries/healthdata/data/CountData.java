/*
 * Holds the result of counting one data type over a time span: the count plus start and end
 * bounds, each kept both as an Instant and as a LocalDateTime, and any bound may be null.
 * Instances come either from Builder, which takes all four bounds from the timeSpec held by its
 * base class, or from the parcel constructor used by CountDataCreator. writeToParcel stores the
 * Instants as epoch milliseconds and the local times as text, and the parcel constructor turns
 * them back into objects through TimeConverter. equals and hashCode cover all six fields.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;

@SafeParcelable.Class(creator = "CountDataCreator")
public final class CountData extends AbstractSafeParcelable implements AggregatedData<DataType> {
  /**
   * Field ids are not declared in field order; the writer and the creator both go by the ids 1 to
   * 6, not by the order of these declarations.
   */
  @Nullable
  @SafeParcelable.Field(id = 3, type = "java.lang.Long", getter = "getSerializedEndTime")
  private final Instant endTime;
  @Nullable
  @SafeParcelable.Field(id = 6, type = "java.lang.String", getter = "getEndLocalDateTimeString")
  private final LocalDateTime endLocalDateTime;
  /**
   * Stays 0 when setCount is never called or when field 4 is missing from a parcel.
   */
  @SafeParcelable.Field(id = 4, getter = "getCount")
  private final int count;
  /**
   * Parcelled by name, and resolved back through DataTypeHelper.dataTypeFromName.
   */
  @SafeParcelable.Field(id = 1, type = "java.lang.String", getter = "getDataTypeName")
  private final DataType dataType;
  @Nullable
  @SafeParcelable.Field(id = 2, type = "java.lang.Long", getter = "getSerializedStartTime")
  private final Instant startTime;
  @Nullable
  @SafeParcelable.Field(id = 5, type = "java.lang.String", getter = "getStartLocalDateTimeString")
  private final LocalDateTime startLocalDateTime;

  @NonNull
  public static final Parcelable.Creator<CountData> CREATOR = new CountDataCreator();

  /**
   * Both the Instant and the LocalDateTime bounds come from the same timeSpec, so whichever form
   * it holds is the form this data carries.
   */
  CountData(Builder builder) {
    dataType = builder.dataType;
    startTime = builder.timeSpec.getStartTime();
    endTime = builder.timeSpec.getEndTime();
    startLocalDateTime = builder.timeSpec.getStartLocalDateTime();
    endLocalDateTime = builder.timeSpec.getEndLocalDateTime();
    count = builder.count;
  }

  @NonNull
  public static Builder builder(@NonNull DataType type) {
    return new Builder(type);
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if(this == obj)
      return true;
    if(!(obj instanceof CountData))
      return false;
    CountData other = (CountData) obj;
    // The primitive count is compared first, then each reference field null-safely; two records
    // match only when all six fields match.
    return (count == other.count) &&
        (CountData$$ExternalSyntheticBackport0.areEqual(startTime, other.startTime) &&
        (CountData$$ExternalSyntheticBackport0.areEqual(endTime, other.endTime)) &&
        (CountData$$ExternalSyntheticBackport0.areEqual(dataType, other.dataType)) &&
            (CountData$$ExternalSyntheticBackport0.areEqual(startLocalDateTime, other.startLocalDateTime)) &&
            (CountData$$ExternalSyntheticBackport0.areEqual(endLocalDateTime, other.endLocalDateTime)));
  }

  @Override
  public int hashCode() {
    // Integer.valueOf boxes count so it can sit in the Object array beside the other fields.
    return Arrays.hashCode(new Object[] {dataType, startTime, endTime, startLocalDateTime, endLocalDateTime, Integer.valueOf(count)});
  }

  @Override
  @NonNull
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Count ");
    sb.append(dataType.getName());
    sb.append(" ");
    // Each bound prints its Instant when present and otherwise its LocalDateTime, which prints as
    // "null" if both are absent; a count of 3 prints as "Count <type name> <start> - <end> (count:
    // 3)".
    sb.append(getStartTime() != null ? getStartTime() : getStartLocalDateTime());
    sb.append(" - ");
    sb.append(getEndTime() != null ? getEndTime() : getEndLocalDateTime());
    sb.append(" (count: ");
    sb.append(getCount());
    sb.append(")");
    return sb.toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int i = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, dataType.getName(), false);
    // toEpochMilli keeps whole milliseconds only, so an Instant half a millisecond past a second
    // loses that half after a parcel round trip, and an Instant too far from the epoch for a long
    // of milliseconds makes it throw ArithmeticException; a null bound is passed as a null Long.
    Long _startTime = startTime != null ? startTime.toEpochMilli() : null;
    SafeParcelWriter.writeLongObject(dest, 2, _startTime, false);
    Long _endTime = endTime != null ? endTime.toEpochMilli() : null;
    SafeParcelWriter.writeLongObject(dest, 3, _endTime, false);
    SafeParcelWriter.writeInt(dest, 4, getCount());
    // LocalDateTime.toString gives ISO-8601 text and leaves out seconds when they and the fraction
    // are zero, so a time prints as 10:15 rather than 10:15:00.
    String _startLocalDateTime = startLocalDateTime != null ? startLocalDateTime.toString() : null;
    SafeParcelWriter.writeString(dest, 5, _startLocalDateTime, false);
    String _endLocalDateTime = endLocalDateTime != null ? endLocalDateTime.toString() : null;
    SafeParcelWriter.writeString(dest, 6, _endLocalDateTime, false);
    SafeParcelWriter.finishObjectHeader(dest, i);
  }

  /**
   * The parameter order follows ids 1, 2, 3, 5, 6, 4, and CountDataCreator passes its values in
   * that order.
   */
  @SafeParcelable.Constructor
  CountData(@SafeParcelable.Param(id = 1) String dataTypeName, @Nullable @SafeParcelable.Param(id = 2) Long startTime, @Nullable @SafeParcelable.Param(id = 3) Long endTime, @Nullable @SafeParcelable.Param(id = 5) String startLocalDateTimeString, @Nullable @SafeParcelable.Param(id = 6) String endLocalDateTimeString, @SafeParcelable.Param(id = 4) int count) {
    // The name is resolved back to a DataType, and the time values pass through TimeConverter to
    // reverse the conversions made in writeToParcel.
    dataType = DataTypeHelper.dataTypeFromName(dataTypeName);
    this.startTime = TimeConverter.toInstant(startTime);
    this.endTime = TimeConverter.toInstant(endTime);
    startLocalDateTime = TimeConverter.toLocalDateTime(startLocalDateTimeString);
    endLocalDateTime = TimeConverter.toLocalDateTime(endLocalDateTimeString);
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  @Override
  @NonNull
  public DataType getDataType() {
    return dataType;
  }

  @Nullable
  @Override
  public LocalDateTime getEndLocalDateTime() {
    return endLocalDateTime;
  }

  @Nullable
  @Override
  public Instant getEndTime() {
    return endTime;
  }

  @Nullable
  @Override
  public LocalDateTime getStartLocalDateTime() {
    return startLocalDateTime;
  }

  @Nullable
  @Override
  public Instant getStartTime() {
    return startTime;
  }

  /**
   * Only count is held here; the dataType and timeSpec that the CountData constructor reads are
   * inherited from AbstractAggregatedDataBuilder.
   */
  public static final class Builder extends AbstractAggregatedDataBuilder<Builder, DataType, CountData> {
    private int count;

    Builder(DataType dataType) {
      super(dataType);
    }

    @Override
    @NonNull
    protected CountData getBuiltInstance() {
      // Creates a new CountData from the builder's current state on each call.
      return new CountData(this);
    }

    /**
     * Returns this builder as its own concrete type, which matches the first type argument given
     * to AbstractAggregatedDataBuilder.
     */
    @NonNull
    protected Builder getThis() {
      return this;
    }

    /**
     * Stores the value unchecked, so zero and negative counts are kept as given; it returns the
     * builder so calls can chain.
     */
    @NonNull
    public CountData.Builder setCount(int count) {
      this.count = count;
      return this;
    }
  }
}
