/*
 * Holds one page of sample readings for a single sample data type over a period given by Instant
 * bounds, LocalDateTime bounds or both, plus an optional page token. Instances come from two
 * places. The Builder copies the time bounds from its timeSpec and freezes the collected samples.
 * SampleDataSetCreator reads a Parcel and calls the package-private annotated constructor.
 * writeToParcel is the inverse of that constructor, writing each field under the id its annotation
 * declares: the type by name, instants as epoch millis, local times as strings and samples as a
 * DataHolder table, so the writer and the creator must change together.
 */
package com.google.android.libraries.healthdata.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.DataHolder;
import com.google.android.libraries.healthdata.internal.ParcelTables;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Reading instantaneous values taken by sensors in a given time period for a given sample data
 * type.
 */
@SafeParcelable.Class(creator = "SampleDataSetCreator")
public final class SampleDataSet extends AbstractSafeParcelable
    implements DataSet<SampleDataType, SampleData> {

  /**
   * Android uses this to rebuild instances from a Parcel; it delegates to SampleDataSetCreator,
   * which reads the ids written by writeToParcel.
   */
  public static final @NonNull Parcelable.Creator<SampleDataSet> CREATOR =
      new SampleDataSetCreator();

  /**
   * Held as the type object but parcelled as its name under id 1; the reading side resolves the
   * name back through SampleDataTypes.fromName.
   */
  @SafeParcelable.Field(
      id = 1,
      getter = "getDataTypeName",
      type = "java.lang.String")
  private final SampleDataType dataType;

  /**
   * Parcelled as epoch milliseconds, so any sub-millisecond part is dropped on a round trip; for
   * example an Instant 1.0000005 seconds after the epoch is written as 1000 ms.
   */
  @SafeParcelable.Field(
      id = 2,
      getter = "getSerializedStartTime",
      type = "java.lang.Long")
  private final @Nullable Instant startTime;

  @SafeParcelable.Field(
      id = 3,
      getter = "getSerializedEndTime",
      type = "java.lang.Long")
  private final @Nullable Instant endTime;

  /**
   * Declared before ids 4 and 5 but numbered 6 and 7; the ids, not declaration order, tie each
   * field to the writer and the creator. Parcelled as the LocalDateTime's toString text.
   */
  @SafeParcelable.Field(
      id = 6,
      getter = "getStartLocalDateTimeString",
      type = "java.lang.String")
  private final @Nullable LocalDateTime startLocalDateTime;

  @SafeParcelable.Field(
      id = 7,
      getter = "getEndLocalDateTimeString",
      type = "java.lang.String")
  private final @Nullable LocalDateTime endLocalDateTime;

  /**
   * Null unless set through Builder.setPageToken or read from a Parcel.
   */
  @SafeParcelable.Field(id = 4, getter = "getPageToken")
  private final @Nullable String pageToken;

  /**
   * Parcelled as a DataHolder table built by ParcelTables.toTable and rebuilt with
   * SampleData.CREATOR.
   */
  @SafeParcelable.Field(
      id = 5,
      getter = "getSampleDataHolder",
      type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder")
  private final List<SampleData> data;

  /**
   * Called by SampleDataSetCreator with the raw parcelled values; SampleDataTypes.fromName throws
   * IllegalArgumentException for an unrecognized type name, so a parcel naming an unknown type
   * cannot be read.
   */
  @SafeParcelable.Constructor
  SampleDataSet(
      @SafeParcelable.Param(id = 1) String dataTypeName,
      @SafeParcelable.Param(id = 2) @Nullable Long startTime,
      @SafeParcelable.Param(id = 3) @Nullable Long endTime,
      @SafeParcelable.Param(id = 6) @Nullable String startLocalDateTimeString,
      @SafeParcelable.Param(id = 7) @Nullable String endLocalDateTimeString,
      @SafeParcelable.Param(id = 4) @Nullable String pageToken,
      @SafeParcelable.Param(id = 5) DataHolder dataHolder) {
    this.dataType = SampleDataTypes.fromName(dataTypeName);
    this.startTime = TimeConverter.toInstant(startTime);
    this.endTime = TimeConverter.toInstant(endTime);
    this.startLocalDateTime = TimeConverter.toLocalDateTime(startLocalDateTimeString);
    this.endLocalDateTime = TimeConverter.toLocalDateTime(endLocalDateTimeString);
    this.pageToken = pageToken;
    this.data = ParcelTables.fromTable(dataHolder, SampleData.CREATOR);
  }

  private SampleDataSet(Builder builder) {
    this.dataType = builder.dataType;
    // All four bounds come from the builder's timeSpec; a null bound stays null here.
    this.startTime = builder.timeSpec.getStartTime();
    this.endTime = builder.timeSpec.getEndTime();
    this.startLocalDateTime = builder.timeSpec.getStartLocalDateTime();
    this.endLocalDateTime = builder.timeSpec.getEndLocalDateTime();
    this.pageToken = builder.pageToken;
    // The built list is wrapped unmodifiable, so changes attempted through getData on a built set
    // are rejected.
    this.data = Collections.unmodifiableList(builder.dataBuilder.build());
  }

  /** Builder of {@link SampleDataSet} */
  public static final class Builder
      extends AbstractDataSetBuilder<Builder, SampleData, SampleDataSet, SampleDataType> {

    /* package */ Builder(SampleDataType dataType) {
      super(dataType);
    }

    /**
     * Left null unless setPageToken is called.
     */
    private @Nullable String pageToken;

    /**
     * Returns this builder typed as Builder so chained calls inherited from AbstractDataSetBuilder
     * keep the subclass type.
     */
    protected @NonNull Builder getThis() {
      return this;
    }

    /** Sets the pagination token used to read the next page. */
    public @NonNull Builder setPageToken(@NonNull String pageToken) {
      this.pageToken = pageToken;
      return this;
    }

    @Override
    protected @NonNull SampleDataSet getBuiltInstance() {
      // Passes the whole builder to the private constructor, which reads dataType, timeSpec,
      // dataBuilder and pageToken from it.
      return new SampleDataSet(this);
    }
  }

  /**
   * Gets a new instance of {@link Builder}. The {@link SampleDataSet.Builder} class allows to build
   * SampleDataSet instances.
   */
  public static @NonNull Builder builder(@NonNull SampleDataType dataType) {
    return new Builder(dataType);
  }

  @Override
  public boolean equals(@Nullable Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof SampleDataSet)) {
      return false;
    }
    SampleDataSet other = (SampleDataSet) object;
    // All seven fields take part, including pageToken and the sample list, so two pages with
    // identical samples but different tokens are not equal.
    return Objects.equals(startTime, other.startTime)
        && Objects.equals(endTime, other.endTime)
        && Objects.equals(dataType, other.dataType)
        && Objects.equals(startLocalDateTime, other.startLocalDateTime)
        && Objects.equals(endLocalDateTime, other.endLocalDateTime)
        && Objects.equals(pageToken, other.pageToken)
        && Objects.equals(data, other.data);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, so equal sets always get equal hashes.
    return Arrays.hashCode(
        new Object[] {
          dataType,
          startTime,
          endTime,
          startLocalDateTime,
          endLocalDateTime,
          pageToken,
          data
        });
  }

  @Override
  public @NonNull String toString() {

    StringBuilder builder = new StringBuilder(SampleDataSet.class.getSimpleName()).append(" ");

    // Falls back to the local bound when the Instant is null; if both are null, StringBuilder
    // appends the text null.
    builder.append(getStartTime() != null ? getStartTime() : getStartLocalDateTime());
    builder.append(" - ");
    builder.append(getEndTime() != null ? getEndTime() : getEndLocalDateTime());
    builder.append(" [");
    // Every sample is followed by a comma and space, so samples a and b render as [a, b, ] and an
    // empty set as [].
    getData().stream().forEach(sd -> builder.append(sd).append(", "));
    return builder.append("]").toString();
  }

  @Override
  public @NonNull List<SampleData> getData() {
    return data;
  }

  @Override
  public @NonNull SampleDataType getDataType() {
    return dataType;
  }

  /** Gets the {@link LocalDateTime} when the period ended, or {@code null} if it is not set. */
  @Override
  public @Nullable LocalDateTime getEndLocalDateTime() {
    return endLocalDateTime;
  }

  /** Gets the {@link Instant} when the period ended, or {@code null} if it is not set. */
  @Override
  public @Nullable Instant getEndTime() {
    return endTime;
  }

  /**
   * Gets the pagination token. The token can be passed to {@link Builder#setPageToken(String)}
   * to read the next page.
   */
  public @Nullable String getPageToken() {
    return pageToken;
  }

  /** Gets the {@link LocalDateTime} when the period started, or {@code null} if it is not set. */
  @Override
  public @Nullable LocalDateTime getStartLocalDateTime() {
    return startLocalDateTime;
  }

  /** Gets the {@link Instant} when the period started, or {@code null} if it is not set. */
  @Override
  public @Nullable Instant getStartTime() {
    return startTime;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // The widened flags are used only for the nested DataHolder write at id 5.
    flags |= Parcelable.PARCELABLE_WRITE_RETURN_VALUE;
    // beginObjectHeader reserves a size slot that finishObjectHeader fills in; the creator's
    // validateObjectHeader reads it to know where this object ends.
    int start = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, getDataType().getName(), false);
    // With the last argument false, a null value writes no field at all, and the creator then
    // leaves that value null.
    SafeParcelWriter.writeLongObject(
        dest, 2, startTime == null ? null : startTime.toEpochMilli(), false);
    SafeParcelWriter.writeLongObject(dest, 3, endTime == null ? null : endTime.toEpochMilli(),
        false);
    SafeParcelWriter.writeString(dest, 4, getPageToken(), false);
    SafeParcelWriter.writeParcelable(dest, 5, ParcelTables.toTable(data), flags, false);
    // Written after id 5 though numbered 6 and 7; the creator matches fields by id, so their order
    // here does not matter.
    SafeParcelWriter.writeString(dest, 6, startLocalDateTime == null
        ? null
        : startLocalDateTime.toString(),
        false);
    SafeParcelWriter.writeString(dest, 7, endLocalDateTime == null
        ? null
        : endLocalDateTime.toString(),
        false);
    SafeParcelWriter.finishObjectHeader(dest, start);
  }
}
