/*
 * Holds one page of interval health data for a single interval data type, plus the time bounds and
 * page token it was read with, and carries it across a Parcel. Instances are built two ways:
 * through the nested Builder, which copies the type, the builder's time spec, page token and built
 * item list; or through the parcel constructor, which IntervalDataSetCreator calls with raw field
 * values. writeToParcel and IntervalDataSetCreator must agree on field ids 1 to 7: times travel as
 * epoch milliseconds, local date-times as strings, the type as its name and the items as a table.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.ParcelTables;
import com.google.android.libraries.healthdata.internal.DataHolder;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contains a list of {@link IntervalData}.
 */
@SafeParcelable.Class(creator = "IntervalDataSetCreator")
public final class IntervalDataSet extends AbstractSafeParcelable
    implements DataSet<IntervalDataType, IntervalData> {
  /**
   * Parcelable entry point that the Android framework uses to rebuild instances; it delegates to
   * IntervalDataSetCreator, which ends in the parcel constructor below.
   */
  @NonNull
  public static final Creator<IntervalDataSet> CREATOR = new IntervalDataSetCreator();

  /**
   * Absolute start bound, sent over the parcel as epoch milliseconds (field 2); null when the
   * bounds are only given as local date-times.
   */
  @Nullable
  @SafeParcelable.Field(
      id = 2,
      getter = "getSerializedStartTime",
      type = "java.lang.Long"
  )
  private final Instant startTime;

  @Nullable
  @SafeParcelable.Field(
      id = 3,
      getter = "getSerializedEndTime",
      type = "java.lang.Long"
  )
  private final Instant endTime;

  /**
   * Local (zone-free) bounds, sent as their ISO string form (fields 6 and 7); toString falls back
   * to these when the matching Instant is null.
   */
  @Nullable
  @SafeParcelable.Field(
      id = 6,
      getter = "getStartLocalDateTimeString",
      type = "java.lang.String"
  )
  private final LocalDateTime startLocalDateTime;

  @Nullable
  @SafeParcelable.Field(
      id = 7,
      getter = "getEndLocalDateTimeString",
      type = "java.lang.String"
  )
  private final LocalDateTime endLocalDateTime;

  @SafeParcelable.Field(
      id = 1,
      getter = "getDataTypeName",
      type = "java.lang.String"
  )
  private final IntervalDataType dataType;

  @Nullable
  @SafeParcelable.Field(id = 4, getter = "getPageToken")
  private final String pageToken;

  /**
   * Items of this page, sent as a table in field 5 via ParcelTables rather than as a list of
   * individual parcelables.
   */
  @SafeParcelable.Field(
      id = 5,
      getter = "getIntervalDataHolder",
      type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder"
  )
  private final List<IntervalData> data;

  /**
   * Every value is read from the builder once, so later changes to the builder do not alter this
   * set; the item list is wrapped read-only, so callers of getData cannot add or remove items
   * through it.
   */
  IntervalDataSet(Builder builder) {
    this.dataType = builder.dataType;
    this.startTime = builder.timeSpec.getStartTime();
    this.endTime = builder.timeSpec.getEndTime();
    this.startLocalDateTime = builder.timeSpec.getStartLocalDateTime();
    this.endLocalDateTime = builder.timeSpec.getEndLocalDateTime();
    this.pageToken = builder.pageToken;
    this.data = Collections.unmodifiableList(builder.dataBuilder.build());
  }

  /**
   * Returns a new builder.
   */
  @NonNull
  public static Builder builder(@NonNull IntervalDataType dataType) {
    return new Builder(dataType);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof IntervalDataSet)) {
      return false;
    }
    IntervalDataSet that = (IntervalDataSet) o;
    // Compares all seven fields, including page token and item list, so two sets with the same
    // data but different page tokens are not equal.
    return IntervalDataSet$$ExternalSyntheticBackport0.areEqualNullSafe(startTime, that.startTime)
        && IntervalDataSet$$ExternalSyntheticBackport0.areEqualNullSafe(endTime, that.endTime)
        && IntervalDataSet$$ExternalSyntheticBackport0.areEqualNullSafe(dataType, that.dataType)
        && IntervalDataSet$$ExternalSyntheticBackport0.areEqualNullSafe(
            startLocalDateTime, that.startLocalDateTime)
        && IntervalDataSet$$ExternalSyntheticBackport0.areEqualNullSafe(
            endLocalDateTime, that.endLocalDateTime)
        && IntervalDataSet$$ExternalSyntheticBackport0.areEqualNullSafe(pageToken, that.pageToken)
        && IntervalDataSet$$ExternalSyntheticBackport0.areEqualNullSafe(data, that.data);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, keeping equal sets in the same hash
    // bucket; Arrays.hashCode treats null entries as 0.
    return Arrays.hashCode(
        new Object[] {
            dataType,
            startTime,
            endTime,
            startLocalDateTime,
            endLocalDateTime,
            pageToken,
            data});
  }

  @NonNull
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(IntervalDataSet.class.getSimpleName());
    sb.append(" ");
    // Prints the Instant bound when present, otherwise the local bound; if both are null,
    // StringBuilder appends the text "null".
    sb.append(
        getStartTime() != null
            ? getStartTime()
            : getStartLocalDateTime());
    sb.append(" - ");
    sb.append(
        getEndTime() != null
            ? getEndTime()
            : getEndLocalDateTime());
    sb.append(" [");
    // Each item is followed by ", ", so two items a and b print as "[a, b, ]", and an empty set
    // prints "[]".
    getData().stream().forEach(
        data -> sb.append(data).append(", "));
    sb.append("]");
    return sb.toString();
  }

  @Override
  @NonNull
  public IntervalDataType getDataType() {
    return dataType;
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

  @Override
  @Nullable
  public LocalDateTime getStartLocalDateTime() {
    return startLocalDateTime;
  }

  @Override
  @Nullable
  public LocalDateTime getEndLocalDateTime() {
    return endLocalDateTime;
  }

  @Override
  @NonNull
  public List<IntervalData> getData() {
    return data;
  }

  @Nullable
  public String getPageToken() {
    return pageToken;
  }

  @Override
  public void writeToParcel(@NonNull Parcel parcel, int i) {
    // Adds Android's PARCELABLE_WRITE_RETURN_VALUE flag to the flags later passed on when the item
    // table is written in field 5.
    i |= Parcelable.PARCELABLE_WRITE_RETURN_VALUE;
    int start =
        SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeString(
        parcel,
        1,
        dataType.getName(),
        false);
    // toEpochMilli drops anything below a millisecond, so an Instant with extra nanoseconds does
    // not survive the round trip unchanged; it throws ArithmeticException if the Instant is too
    // far out to fit in a long of milliseconds.
    SafeParcelWriter.writeLongObject(
        parcel,
        2,
        startTime != null
            ? startTime.toEpochMilli()
            : null,
        false
    );
    SafeParcelWriter.writeLongObject(
        parcel,
        3,
        endTime != null
            ? endTime.toEpochMilli()
            : null,
        false);
    SafeParcelWriter.writeString(parcel, 4, getPageToken(), false);
    // Items are flattened into one table and rebuilt on the reading side with
    // ParcelTables.fromTable and IntervalData.CREATOR.
    SafeParcelWriter.writeParcelable(
        parcel,
        5,
        ParcelTables.toTable(data),
        i,
        false);
    SafeParcelWriter.writeString(
        parcel,
        6,
        startLocalDateTime != null
            ? startLocalDateTime.toString()
            : null,
        false);
    SafeParcelWriter.writeString(
        parcel,
        7,
        endLocalDateTime != null
            ? endLocalDateTime.toString()
            : null,
        false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  /**
   * Parcel-side constructor. Each time value is converted back through TimeConverter.
   */
  @SafeParcelable.Constructor
  IntervalDataSet(
      @SafeParcelable.Param(id = 1)
      String dataTypeName,

      @Nullable
      @SafeParcelable.Param(id = 2)
      Long startTime,

      @Nullable
      @SafeParcelable.Param(id = 3)
      Long endTime,

      @Nullable
      @SafeParcelable.Param(id = 6)
      String startLocalDateTime,

      @Nullable
      @SafeParcelable.Param(id = 7)
      String endLocalDateTime,

      @Nullable
      @SafeParcelable.Param(id = 4)
      String pageToken,

      @SafeParcelable.Param(id = 5)
      DataHolder intervalDataHolder
  ) {
    // Resolves the type name through the registry, which throws IllegalArgumentException for a
    // name no interval type has, so an unknown type fails here rather than later.
    this.dataType = IntervalDataTypes.fromName(dataTypeName);
    this.startTime = TimeConverter.toInstant(startTime);
    this.endTime = TimeConverter.toInstant(endTime);
    this.startLocalDateTime = TimeConverter.toLocalDateTime(startLocalDateTime);
    this.endLocalDateTime = TimeConverter.toLocalDateTime(endLocalDateTime);
    this.pageToken = pageToken;
    // Rebuilds the items from the received table using IntervalData's creator, the reverse of
    // ParcelTables.toTable in writeToParcel.
    data = ParcelTables.fromTable(intervalDataHolder, IntervalData.CREATOR);
  }

  /** Builder for {@link IntervalDataSet}. */
  public static final class Builder extends
      AbstractDataSetBuilder<Builder, IntervalData, IntervalDataSet, IntervalDataType> {
    /**
     * Stays null unless setPageToken is called, and the built set then reports no page token.
     */
    private String pageToken;

    Builder(IntervalDataType dataType) {
      super(dataType);
    }

    /**
     * Sets the page token.
     */
    @NonNull
    public Builder setPageToken(@NonNull String pageToken) {
      this.pageToken = pageToken;
      return this;
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }

    @Override
    @NonNull
    protected IntervalDataSet getBuiltInstance() {
      return new IntervalDataSet(this);
    }
  }
}
