/*
 * Holds the total of one CumulativeDataType over a time span, given as an Instant, a LocalDateTime
 * or both, as an immutable parcelable value. Builder keeps an optional AggregatedValue total next
 * to the type and time spec from its base builder, and getBuiltInstance copies them through the
 * private constructor. The parcel path writes the type name, epoch milliseconds, the total as a
 * nested parcelable and the local date-time strings under ids 1 to 6. The package-private
 * constructor turns those back into typed fields.
 */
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

/** Represents cumulative data with an aggregated total over a time span. */
@SafeParcelable.Class(creator = "CumulativeDataCreator")
public final class CumulativeData extends AbstractSafeParcelable
    implements AggregatedData<CumulativeDataType> {

  /** Builder for {@link CumulativeData}. */
  public static final class Builder
      extends AbstractAggregatedDataBuilder<Builder, CumulativeDataType, CumulativeData> {

    /**
     * Stays null unless setTotal is called, and the built CumulativeData then reports a null
     * total.
     */
    private AggregatedValue total;

    Builder(@NonNull CumulativeDataType dataType) {
      super(dataType);
    }

    /** Sets the aggregated total of the cumulative data to be built. */
    @NonNull
    public Builder setTotal(@NonNull AggregatedValue total) {
      // The total is stored only after checkDataTypesMatch returns, so the check runs before any
      // state changes.
      checkDataTypesMatch(total);
      this.total = total;
      return this;
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }

    @NonNull
    @Override
    protected CumulativeData getBuiltInstance() {
      return new CumulativeData(this);
    }
  }

  /** Returns a {@link CumulativeData.Builder}. */
  @NonNull
  public static Builder builder(@NonNull CumulativeDataType dataType) {
    return new Builder(dataType);
  }

  @SafeParcelable.Field(getter = "getDataTypeName", id = 1, type = "java.lang.String")
  private final CumulativeDataType dataType;

  /**
   * Parceled as epoch milliseconds, so an Instant 2.7 ms after the epoch reads back as 2 ms.
   */
  @Nullable
  @SafeParcelable.Field(getter = "getSerializedStartTime", id = 2, type = "java.lang.Long")
  private final Instant startTime;

  @Nullable
  @SafeParcelable.Field(getter = "getSerializedEndTime", id = 3, type = "java.lang.Long")
  private final Instant endTime;

  /**
   * The local date-times take ids 5 and 6 while total keeps id 4, so the ids do not follow field
   * order; the writer and the reader match values by id.
   */
  @Nullable
  @SafeParcelable.Field(
      getter = "getStartLocalDateTimeString",
      id = 5,
      type = "java.lang.String")
  private final LocalDateTime startLocalDateTime;

  @Nullable
  @SafeParcelable.Field(getter = "getEndLocalDateTimeString", id = 6, type = "java.lang.String")
  private final LocalDateTime endLocalDateTime;

  /**
   * Written as a nested parcelable at id 4, between the epoch times and the local date-times.
   */
  @SafeParcelable.Field(getter = "getTotal", id = 4)
  @Nullable
  private final AggregatedValue total;

  @NonNull
  public static final Creator<CumulativeData> CREATOR = new CumulativeDataCreator();

  /**
   * Copies references from the builder, so later builder calls do not change the fields assigned
   * here.
   */
  private CumulativeData(Builder builder) {
    this.dataType = builder.dataType;
    this.startTime = builder.timeSpec.getStartTime();
    this.endTime = builder.timeSpec.getEndTime();
    this.startLocalDateTime = builder.timeSpec.getStartLocalDateTime();
    this.endLocalDateTime = builder.timeSpec.getEndLocalDateTime();
    this.total = builder.total;
  }

  /**
   * The Param ids, not the argument positions, bind each value, which is why id 4 can arrive last.
   */
  @SafeParcelable.Constructor
  CumulativeData(
      @SafeParcelable.Param(id = 1) String localDataTypeName,
      @Nullable @SafeParcelable.Param(id = 2) Long localStartTimeMillis,
      @Nullable @SafeParcelable.Param(id = 3) Long localEndTimeMillis,
      @Nullable @SafeParcelable.Param(id = 5) String localStartLocalDateTimeStr,
      @Nullable @SafeParcelable.Param(id = 6) String localEndLocalDateTimeStr,
      @Nullable @SafeParcelable.Param(id = 4) AggregatedValue total) {
    // The cast needs the name to resolve to a CumulativeDataType; any other type throws a
    // ClassCastException.
    this.dataType =
        (CumulativeDataType) DataTypeHelper.dataTypeFromName(localDataTypeName);
    // Restores the nullable times from their serialized forms.
    this.startTime = TimeConverter.toInstant(localStartTimeMillis);
    this.endTime = TimeConverter.toInstant(localEndTimeMillis);
    this.startLocalDateTime = TimeConverter.toLocalDateTime(localStartLocalDateTimeStr);
    this.endLocalDateTime = TimeConverter.toLocalDateTime(localEndLocalDateTimeStr);
    this.total = total;
  }

  @Nullable
  @Override
  public Instant getStartTime() {
    return startTime;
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
  public LocalDateTime getEndLocalDateTime() {
    return endLocalDateTime;
  }

  @Override
  @NonNull
  public CumulativeDataType getDataType() {
    return dataType;
  }

  @Nullable
  public AggregatedValue getTotal() {
    return total;
  }

  @Override
  public boolean equals(@Nullable Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof CumulativeData)) {
      return false;
    }
    CumulativeData other = (CumulativeData) object;
    // After the type and the total, a difference in any one of the four time fields also makes two
    // values unequal.
    return Objects.equals(dataType, other.dataType)
        && Objects.equals(total, other.total)
        && Objects.equals(startTime, other.startTime)
        && Objects.equals(endTime, other.endTime)
        && Objects.equals(startLocalDateTime, other.startLocalDateTime)
        && Objects.equals(endLocalDateTime, other.endLocalDateTime);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(
        new Object[] {dataType, startTime, endTime, startLocalDateTime, endLocalDateTime, total});
  }

  @Override
  @NonNull
  public String toString() {
    StringBuilder builder = new StringBuilder("Cumulative ");
    builder.append(dataType.getName()).append(" ");
    // Prefers the Instant and falls back to the LocalDateTime; a missing total prints as "(total:
    // null)", for example "Cumulative <name> <start> - <end> (total: null)".
    builder.append(startTime != null ? startTime : startLocalDateTime);
    builder.append(" - ").append(endTime != null ? endTime : endLocalDateTime);
    builder.append(" (total: ").append(getTotal()).append(")");
    return builder.toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(out);

    SafeParcelWriter.writeString(out, 1, dataType.getName(), false);
    SafeParcelWriter.writeLongObject(
        out, 2, startTime != null ? startTime.toEpochMilli() : null, false);
    SafeParcelWriter.writeLongObject(
        out, 3, endTime != null ? endTime.toEpochMilli() : null, false);
    // Because writeNull is false, a null total writes nothing for id 4 and reads back as null.
    SafeParcelWriter.writeParcelable(out, 4, getTotal(), flags, false);
    SafeParcelWriter.writeString(
        out, 5, startLocalDateTime != null ? startLocalDateTime.toString() : null, false);
    SafeParcelWriter.writeString(
        out, 6, endLocalDateTime != null ? endLocalDateTime.toString() : null, false);

    // Closes the header begun at start, so a reader can find where this object ends.
    SafeParcelWriter.finishObjectHeader(out, start);
  }
}
