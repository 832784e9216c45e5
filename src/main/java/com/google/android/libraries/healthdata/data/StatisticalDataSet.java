/*
 * Holds a time range, one statistical data type and an unmodifiable list of StatisticalData, and
 * carries that bundle across a Parcel. Instances come either from the Builder, which supplies the
 * type, a time spec and a list builder, or from the parcel constructor that
 * StatisticalDataSetCreator calls. The range is stored in two forms, as Instant values and as
 * LocalDateTime values, each nullable, and toString prefers the Instant form. On write the list
 * becomes a table via ParcelTables under field 6, and on read it is rebuilt from that table with
 * StatisticalData.CREATOR.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;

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
import java.util.Objects;

/**
 * A data set used to hold a collection of data points (in the form of {@link StatisticalData} objects) for a time
 * range, all corresponding to the same {@link StatisticalDataType}.
 */
@SafeParcelable.Class(creator = "StatisticalDataSetCreator")
public final class StatisticalDataSet extends AbstractSafeParcelable implements DataSet<StatisticalDataType, StatisticalData> {
  @NonNull
  public static final Creator<StatisticalDataSet> CREATOR = new StatisticalDataSetCreator();

  /**
   * Only the type's name goes on the wire as field 1; the parcel constructor looks the type back
   * up by that name.
   */
  @Field(getter = "getDataTypeName", id = 1, type = "java.lang.String")
  private final StatisticalDataType dataType;

  /**
   * Sent as epoch milliseconds, so any sub-millisecond part of the Instant is lost in a round
   * trip.
   */
  @Field(getter = "getSerializedStartTime", id = 2, type = "java.lang.Long")
  @Nullable
  private final Instant startTime;

  @Field(getter = "getSerializedEndTime", id = 3, type = "java.lang.Long")
  @Nullable
  private final Instant endTime;

  /**
   * Sent as the LocalDateTime's string form; ids 4 and 5 here differ from StatisticalData, where
   * the local times use 7 and 8.
   */
  @Field(getter = "getStartLocalDateTimeString", id = 4, type = "java.lang.String")
  @Nullable
  private final LocalDateTime startLocalDateTime;

  @Field(getter = "getEndLocalDateTimeString", id = 5, type = "java.lang.String")
  @Nullable
  private final LocalDateTime endLocalDateTime;

  /**
   * Raw List that getData exposes as List<StatisticalData>; it travels as a single table holder
   * rather than element by element.
   */
  @Field(
    getter = "getStatisticalDataHolder",
    id = 6,
    type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder")
  private final List data;

  /**
   * Builder for {@link StatisticalDataSet}.
   */
  public static final class Builder
    extends AbstractDataSetBuilder<Builder, StatisticalData, StatisticalDataSet, StatisticalDataType> {

    /**
     * Package-private, so callers obtain a Builder through StatisticalDataSet.builder.
     */
    Builder(StatisticalDataType dataTypes) {
      super(dataTypes);
    }

    @NonNull
    @Override
    protected StatisticalDataSet getBuiltInstance() {
      return new StatisticalDataSet(this);
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }
  }

  /**
   * Constructs a StatisticalDataSet instance using the {@link Builder}.
   *
   * @param builder the builder that contains all the parameters passed by the user
   */
  StatisticalDataSet(Builder builder) {
    dataType = builder.dataType;
    startTime = builder.timeSpec.getStartTime();
    endTime = builder.timeSpec.getEndTime();
    startLocalDateTime = builder.timeSpec.getStartLocalDateTime();
    endLocalDateTime = builder.timeSpec.getEndLocalDateTime();
    // Wrapped so that callers of getData cannot add or remove entries through the returned list.
    data = Collections.unmodifiableList(builder.dataBuilder.build());
  }

  /**
   * Returns a new Builder, which can be used to build StatisticalDataSet objects. Each StatisticalDataSet is linked to
   * exactly one {@link StatisticalDataType}.
   *
   * @param dataType The {@link StatisticalDataType} linked to the data passed in.
   */
  @NonNull
  public static Builder builder(@NonNull StatisticalDataType dataType) {
    return new Builder(dataType);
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

  @Override
  @NonNull
  public List<StatisticalData> getData() {
    return data;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof StatisticalDataSet)) {
      return false;
    }

    StatisticalDataSet that = (StatisticalDataSet) o;
    // Compares all six fields, the list element by element and in order; hashCode below hashes the
    // same six fields, so equal sets hash alike.
    return Objects.equals(startTime, that.startTime)
      && Objects.equals(endTime, that.endTime)
      && Objects.equals(dataType, that.dataType)
      && Objects.equals(startLocalDateTime, that.startLocalDateTime)
      && Objects.equals(endLocalDateTime, that.endLocalDateTime)
      && Objects.equals(data, that.data);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{dataType, startTime, endTime, startLocalDateTime, endLocalDateTime, data});
  }

  @NonNull
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(StatisticalDataSet.class.getSimpleName());
    sb.append(" ");
    // Falls back to the LocalDateTime form when no Instant start is set; if both are null, "null"
    // is printed.
    sb.append((getStartTime() != null) ? getStartTime() : getStartLocalDateTime());
    sb.append(" - ");
    sb.append((getEndTime() != null) ? getEndTime() : getEndLocalDateTime());
    sb.append(" [");
    // Each element is followed by ", ", so two entries a and b print as "[a, b, ]" and an empty
    // set prints as "[]".
    data.stream().forEach(statisticalData -> sb.append(statisticalData).append(", "));
    sb.append("]");
    return sb.toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // The write-return-value flag is added only for the nested table parcelable; the scalar fields
    // are written without flags.
    int updatedFlags = flags | android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE;
    int begin = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, dataType.getName(), false);
    SafeParcelWriter.writeLongObject(dest, 2, startTime != null ? startTime.toEpochMilli() : null, false);
    SafeParcelWriter.writeLongObject(dest, 3, endTime != null ? endTime.toEpochMilli() : null, false);
    SafeParcelWriter.writeString(dest, 4, startLocalDateTime != null ? startLocalDateTime.toString() : null, false);
    SafeParcelWriter.writeString(dest, 5, endLocalDateTime != null ? endLocalDateTime.toString() : null, false);
    SafeParcelWriter.writeParcelable(dest, 6, ParcelTables.toTable(data), updatedFlags, false);
    SafeParcelWriter.finishObjectHeader(dest, begin);
  }

  @Constructor
  StatisticalDataSet(
    @Param(id = 1) String dataTypeName,
    @Nullable @Param(id = 2) Long serializedStartTime,
    @Nullable @Param(id = 3) Long serializedEndTime,
    @Nullable @Param(id = 4) String startLocalDateTimeString,
    @Nullable @Param(id = 5) String endLocalDateTimeString,
    @Param(id = 6) DataHolder statisticalDataHolder) {

    // The cast throws ClassCastException if the name resolves to a data type that is not a
    // StatisticalDataType.
    this.dataType = (StatisticalDataType) DataTypeHelper.dataTypeFromName(dataTypeName);
    this.startTime = TimeConverter.toInstant(serializedStartTime);
    this.endTime = TimeConverter.toInstant(serializedEndTime);
    this.startLocalDateTime = TimeConverter.toLocalDateTime(startLocalDateTimeString);
    this.endLocalDateTime = TimeConverter.toLocalDateTime(endLocalDateTimeString);
    // Decodes each table row back into a StatisticalData using that class's CREATOR.
    this.data = ParcelTables.fromTable(statisticalDataHolder, StatisticalData.CREATOR);
  }
}
