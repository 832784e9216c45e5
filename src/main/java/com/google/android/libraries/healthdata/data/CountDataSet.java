/*
 * Holds an immutable group of CountData entries that share one DataType and one time span. The
 * span may be given as an Instant, as a LocalDateTime, or as both. Instances come from one of two
 * places: Builder, whose getBuiltInstance hands itself to the private constructor, or
 * CountDataSetCreator, which reads ids 1 to 6 from a Parcel and passes them to the package-private
 * constructor. writeToParcel writes those same six ids, so the writer and the reader must keep
 * each id and its form in step: a type name, epoch milliseconds, local date-time strings and one
 * nested table of entries.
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
import java.util.Objects;

/**
 * A data set representing one or more {@link CountData} of a particular {@link DataType}.
 *
 * <p>See more information on {@link DataSet}.
 */
@SafeParcelable.Class(creator = "CountDataSetCreator")
public final class CountDataSet extends AbstractSafeParcelable
    implements DataSet<DataType, CountData> {

  /** Builder for {@link CountDataSet}. */
  public static final class Builder
      extends AbstractDataSetBuilder<Builder, CountData, CountDataSet, DataType> {

    /**
     * Package-private, so outside callers reach it only through builder(DataType).
     */
    Builder(DataType dataType) {
      super(dataType);
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }

    @NonNull
    @Override
    protected CountDataSet getBuiltInstance() {
      // Returns a new set built from the builder's current data type, time spec and entries.
      return new CountDataSet(this);
    }
  }

  /** Returns a {@link CountDataSet.Builder}. */
  @NonNull
  public static Builder builder(@NonNull DataType dataType) {
    return new Builder(dataType);
  }

  /**
   * Kept as the typed DataType but parceled as its name under id 1; the parcel constructor turns
   * the name back into a type with DataTypeHelper.
   */
  @SafeParcelable.Field(getter = "getDataTypeName", id = 1, type = "java.lang.String")
  private final DataType dataType;

  /**
   * Parceled as epoch milliseconds, so precision below a millisecond is lost on the way through:
   * an Instant 1.5 ms after the epoch reads back as 1 ms.
   */
  @SafeParcelable.Field(getter = "getSerializedStartTime", id = 2, type = "java.lang.Long")
  @Nullable
  private final Instant startTime;

  @SafeParcelable.Field(getter = "getSerializedEndTime", id = 3, type = "java.lang.Long")
  @Nullable
  private final Instant endTime;

  /**
   * Parceled as the LocalDateTime's toString text, which TimeConverter parses back on read.
   */
  @SafeParcelable.Field(getter = "getStartLocalDateTimeString", id = 4, type = "java.lang.String")
  @Nullable
  private final LocalDateTime startLocalDateTime;

  @SafeParcelable.Field(getter = "getEndLocalDateTimeString", id = 5, type = "java.lang.String")
  @Nullable
  private final LocalDateTime endLocalDateTime;

  /**
   * On the builder path this always holds an unmodifiable view of the built entries.
   */
  @SafeParcelable.Field(
      getter = "getCountDataHolder",
      id = 6,
      type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder")
  private final List<CountData> data;

  @NonNull
  public static final Creator<CountDataSet> CREATOR = new CountDataSetCreator();

  /**
   * Copies the builder's values; wrapping the built list means callers of getData cannot add or
   * remove entries through it.
   */
  private CountDataSet(Builder builder) {
    this.dataType = builder.dataType;
    this.startTime = builder.timeSpec.getStartTime();
    this.endTime = builder.timeSpec.getEndTime();
    this.startLocalDateTime = builder.timeSpec.getStartLocalDateTime();
    this.endLocalDateTime = builder.timeSpec.getEndLocalDateTime();
    this.data = Collections.unmodifiableList(builder.dataBuilder.build());
  }

  /**
   * Called by CountDataSetCreator; the Param ids, not the argument positions, tie each value to
   * the field id that writeToParcel used.
   */
  @SafeParcelable.Constructor
  CountDataSet(
      @SafeParcelable.Param(id = 1) String localDataTypeName,
      @Nullable @SafeParcelable.Param(id = 2) Long localStartTimeMillis,
      @Nullable @SafeParcelable.Param(id = 3) Long localEndTimeMillis,
      @Nullable @SafeParcelable.Param(id = 4) String localStartLocalDateTimeStr,
      @Nullable @SafeParcelable.Param(id = 5) String localEndLocalDateTimeStr,
      @SafeParcelable.Param(id = 6) DataHolder dataTable) {
    this.dataType = DataTypeHelper.dataTypeFromName(localDataTypeName);
    // Restores the nullable times from their serialized forms.
    this.startTime = TimeConverter.toInstant(localStartTimeMillis);
    this.endTime = TimeConverter.toInstant(localEndTimeMillis);
    this.startLocalDateTime = TimeConverter.toLocalDateTime(localStartLocalDateTimeStr);
    this.endLocalDateTime = TimeConverter.toLocalDateTime(localEndLocalDateTimeStr);
    // Rebuilds each CountData entry from the table using CountData.CREATOR.
    this.data = ParcelTables.fromTable(dataTable, CountData.CREATOR);
  }

  @Override
  @NonNull
  public List<CountData> getData() {
    return data;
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
  public DataType getDataType() {
    return dataType;
  }

  @Override
  public boolean equals(@Nullable Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof CountDataSet)) {
      return false;
    }
    CountDataSet other = (CountDataSet) object;
    // All six fields must match, and the data lists compare element by element in order, so the
    // same entries in a different order make two sets unequal.
    boolean equals =
        Objects.equals(startTime, other.startTime)
            && Objects.equals(endTime, other.endTime)
            && Objects.equals(dataType, other.dataType)
            && Objects.equals(startLocalDateTime, other.startLocalDateTime)
            && Objects.equals(endLocalDateTime, other.endLocalDateTime)
            && Objects.equals(data, other.data);

    return equals;
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, so equal sets always get equal hashes.
    return Arrays.hashCode(
        new Object[] {dataType, startTime, endTime, startLocalDateTime, endLocalDateTime, data});
  }

  @Override
  @NonNull
  public String toString() {
    StringBuilder builder = new StringBuilder(CountDataSet.class.getSimpleName());
    builder.append(" ");
    // Shows the Instant when it is set and falls back to the local date-time; when both are null,
    // the text "null" is appended.
    builder.append(startTime != null ? startTime : startLocalDateTime);
    builder.append(" - ");
    builder.append(endTime != null ? endTime : endLocalDateTime);
    builder.append(" [");
    // Each entry is followed by ", ", so entries a and b print as "[a, b, ]" and an empty set
    // prints as "[]".
    data.stream()
        .forEach(
            countData -> {
              builder.append(countData).append(", ");
            });
    return builder.append("]").toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    // The added flag is carried into the nested write of the entry table at id 6.
    flags |= Parcelable.PARCELABLE_WRITE_RETURN_VALUE;
    int start = SafeParcelWriter.beginObjectHeader(out);

    SafeParcelWriter.writeString(out, 1, dataType.getName(), false);
    // With writeNull false, a null time writes no field at all, and the creator then leaves its
    // matching local as null.
    SafeParcelWriter.writeLongObject(
        out, 2, startTime != null ? startTime.toEpochMilli() : null, false);
    SafeParcelWriter.writeLongObject(
        out, 3, endTime != null ? endTime.toEpochMilli() : null, false);
    SafeParcelWriter.writeString(
        out, 4, startLocalDateTime != null ? startLocalDateTime.toString() : null, false);
    SafeParcelWriter.writeString(
        out, 5, endLocalDateTime != null ? endLocalDateTime.toString() : null, false);
    // The whole list goes out as one nested parcelable under id 6, built by ParcelTables.toTable.
    SafeParcelWriter.writeParcelable(out, 6, ParcelTables.toTable(data), flags, false);

    // Closes the header begun at start, recording the object's size; the creator's
    // validateObjectHeader turns that size into an end position.
    SafeParcelWriter.finishObjectHeader(out, start);
  }
}
