package com.google.android.libraries.healthdata.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.ParcelTables;
import com.google.android.libraries.healthdata.internal.DataHolder;
import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.android.libraries.healthdata.internal.FieldValueMap;
import com.google.common.collect.ImmutableSortedMap;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/** Contains series-based health data and the type and source of the data. */
@SafeParcelable.Class(creator = "SeriesDataCreator")
public final class SeriesData
    extends AbstractSafeParcelable implements RawData<SeriesDataType>, AggregatedData<SeriesDataType> {

  @NonNull
  public static final Parcelable.Creator<SeriesData> CREATOR = new SeriesDataCreator();

  /**
   * The ids are the keys in the parcel. writeToParcel, the parcel constructor and
   * SeriesDataCreator must use the same id for each field, but their order in the class does not
   * matter. The type travels by name and is turned back into a SeriesDataType with
   * SeriesDataTypes.fromName.
   */
  @SafeParcelable.Field(
      id = 1,
      type = "java.lang.String",
      getter = "getDataTypeName")
  private final SeriesDataType dataType;

  @SafeParcelable.Field(id = 2, getter = "getUid")
  private final String uid;

  @Nullable
  @SafeParcelable.Field(id = 12, getter = "getOriginSampleUid")
  private final String originSampleUid;

  @SafeParcelable.Field(id = 3, getter = "getDataOrigin")
  private final DataOrigin dataOrigin;

  @Nullable
  @SafeParcelable.Field(
      id = 4,
      type = "java.lang.Integer",
      getter = "getZoneOffsetSeconds")
  private final ZoneOffset zoneOffset; // Null value represents the default zone offset.

  /**
   * The three instants travel as epoch milliseconds, so anything finer than a millisecond is lost
   * in a parcel round trip. The builder setters truncate to milliseconds so that a parceled copy
   * still equals the original.
   */
  @SafeParcelable.Field(
      id = 5,
      type = "java.lang.Long",
      getter = "getSerializedUpdateTime")
  private final Instant updateTime;

  @SafeParcelable.Field(
      id = 6,
      type = "java.lang.Long",
      getter = "getSerializedStartTime")
  private final Instant startTime;

  @SafeParcelable.Field(
      id = 7,
      type = "java.lang.Long",
      getter = "getSerializedEndTime")
  private final Instant endTime;

  @SafeParcelable.Field(
      id = 8,
      type = "com.google.android.libraries.healthdata.impl.buffer.DataHolder",
      getter = "getValuesDataHolder")
  private final ImmutableSortedMap values;

  @Nullable
  @SafeParcelable.Field(id = 9, getter = "getMin")
  private final AggregatedValue min;

  @Nullable
  @SafeParcelable.Field(id = 10, getter = "getMax")
  private final AggregatedValue max;

  @Nullable
  @SafeParcelable.Field(id = 11, getter = "getAvg")
  private final AggregatedValue avg;

  /**
   * Only reached through Builder.build, which has already widened and checked the start and end
   * times.
   */
  SeriesData(Builder builder) {
    this.dataType = builder.dataType;
    this.uid = builder.uid;
    this.originSampleUid = builder.originSampleUid;
    this.dataOrigin = builder.dataOrigin;
    this.zoneOffset = builder.zoneOffset;
    this.updateTime = builder.updateTime;
    this.startTime = builder.startTime;
    this.endTime = builder.endTime;
    this.values = ImmutableSortedMap.copyOf(builder.values);
    this.min = builder.min;
    this.max = builder.max;
    this.avg = builder.avg;
  }

  /**
   * Returns a {@link Builder} for {@link SeriesData} of the specified {@link SeriesDataType}.
   */
  @NonNull
  public static Builder builder(@NonNull SeriesDataType dataType) {
    return new Builder(dataType);
  }

  /**
   * Builds the aggregate part of toString and toShortString. Each aggregate that is present is
   * followed by ", ", and the result is empty when none is set.
   */
  private final String describeAggregates() {
    StringBuilder descr = new StringBuilder();
    if (getAvg() != null) {
      descr.append("avg: ").append(getAvg()).append(", ");
    }
    if (getMin() != null) {
      descr.append("min: ").append(getMin()).append(", ");
    }
    if (getMax() != null) {
      descr.append("max: ").append(getMax()).append(", ");
    }
    return descr.toString();
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SeriesData)) {
      return false;
    }
    SeriesData that = (SeriesData) obj;
    // zoneOffset is compared as stored. An object with no offset and one with an explicit offset
    // equal to the system default are therefore not equal. hashCode uses the same twelve fields,
    // which keeps the two consistent.
    return (Objects.equals(this.updateTime, that.updateTime)) &&
        (Objects.equals(this.startTime, that.startTime)) &&
        (Objects.equals(this.endTime, that.endTime)) &&
        (Objects.equals(this.dataType, that.dataType)) &&
        (Objects.equals(this.uid, that.uid)) &&
        (Objects.equals(this.originSampleUid, that.originSampleUid)) &&
        (Objects.equals(this.dataOrigin, that.dataOrigin)) &&
        (Objects.equals(this.zoneOffset, that.zoneOffset)) &&
        (Objects.equals(this.values, that.values)) &&
        (Objects.equals(this.min, that.min)) &&
        (Objects.equals(this.max, that.max)) &&
        (Objects.equals(this.avg, that.avg));
  }

  /**
   * When no offset was set, the result uses the device zone's offset at each time, so it can
   * differ between devices.
   */
  @Override
  @NonNull
  public LocalDateTime getEndLocalDateTime() {
    return getEndTime().atZone(zoneOffsetAt(getEndTime())).toLocalDateTime();
  }

  /** Returns the end {@link ZonedDateTime}. */
  @NonNull
  public ZonedDateTime getEndZonedDateTime() {
    return getEndTime().atZone(zoneOffsetAt(getEndTime()));
  }

  @Override
  @NonNull
  public LocalDateTime getStartLocalDateTime() {
    return getStartTime().atZone(zoneOffsetAt(getStartTime())).toLocalDateTime();
  }

  /** Returns the start {@link ZonedDateTime}. */
  @NonNull
  public ZonedDateTime getStartZonedDateTime() {
    return getStartTime().atZone(zoneOffsetAt(getStartTime()));
  }

  /** Returns the collection of values. */
  @NonNull
  public List<SeriesValue> getValues() {
    return ImmutableList.copyOf(values.values());
  }

  @Override
  @NonNull
  public ZoneOffset getZoneOffset() {
    // The fallback is the offset of the system zone at the start time. It is looked up on every
    // call and never stored.
    return zoneOffsetAt(startTime);
  }

  private ZoneOffset zoneOffsetAt(Instant instant) {
    return zoneOffset != null ? zoneOffset :
        ZoneId.systemDefault().getRules().getOffset(instant);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{this.dataType, this.uid, this.originSampleUid, this.dataOrigin, this.zoneOffset, this.updateTime,
        this.startTime, this.endTime, this.values, this.min, this.max, this.avg
    });
  }

  /** Returns a {@link Builder} prepopulated with the {@code SeriesData}'s field. */
  @NonNull
  public Builder toBuilder() {
    Builder builder = SeriesData.builder(getDataType());
    builder.setStartTime(getStartTime());
    builder.setEndTime(getEndTime());
    builder.setDataOrigin(getDataOrigin());
    builder.setUpdatedTime(getUpdateTime());
    // Entries are copied straight into the map, without addValue's data type check.
    builder.values.putAll(this.values);
    // The uid, origin sample uid and zone offset setters accept one call only and refuse null, so
    // each is copied only when present.
    if (this.uid != null) {
      builder.setUid(getUid());
    }
    if (this.originSampleUid != null) {
      builder.setOriginSampleUid(this.originSampleUid);
    }
    // An unset offset stays unset in the copy, so the copy keeps following the system default
    // instead of freezing the current offset.
    if (this.zoneOffset != null) {
      builder.setZoneOffset(getZoneOffset());
    }
    if (this.min != null) {
      builder.setMin(Objects.requireNonNull(getMin()));
    }
    if (this.max != null) {
      builder.setMax(Objects.requireNonNull(getMax()));
    }
    if (this.avg != null) {
      builder.setAvg(Objects.requireNonNull(getAvg()));
    }
    return builder;
  }

  /**
   * Returns a shortened version of the String representation of this object. This is useful if you
   * do not want the entire list of values.
   */
  @NonNull
  public String toShortString() {
    // The output takes the form "name(avg: x, min: y, 3 value(s))". describeAggregates ends each
    // part with ", ", so the count follows directly.
    return this.dataType.getName() + "(" + describeAggregates() +
        this.values.size() + " value(s))";
  }

  @Override
  @NonNull
  public String toString() {
    StringBuilder stringBuilder =
        new StringBuilder(this.dataType.getName())
            .append(" ")
            .append(getStartTime())
            .append(" - ")
            .append(getEndTime())
            .append(" ")
            .append(getZoneOffset())
            .append(" (")
            .append(describeAggregates())
            .append("values: [");
    values.forEach((timestamp, value) -> stringBuilder.append(value).append(", "));
    if (!values.isEmpty()) {
      // Remove the trailing ", " if we added any values.
      stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
    }
    stringBuilder.append("])");
    return stringBuilder.toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int opt_parcelable_flags = flags | 1;
    int begin = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeString(dest, 1, this.dataType.getName(), false);
    SafeParcelWriter.writeString(dest, 2, getUid(), false);
    SafeParcelWriter.writeParcelable(dest, 3, getDataOrigin(), opt_parcelable_flags, false);
    // A missing offset is written as null rather than as the current default, so the reader
    // restores it as unset.
    SafeParcelWriter.writeIntegerObject(dest, 4,
        (this.zoneOffset != null) ? this.zoneOffset.getTotalSeconds() : null,
        false);
    SafeParcelWriter.writeLongObject(dest, 5, this.updateTime.toEpochMilli(), false);
    SafeParcelWriter.writeLongObject(dest, 6, this.startTime.toEpochMilli(), false);
    SafeParcelWriter.writeLongObject(dest, 7, this.endTime.toEpochMilli(), false);
    SafeParcelWriter.writeParcelable(dest, 8, ParcelTables.toTable(this.values.values()), opt_parcelable_flags,
        false);
    SafeParcelWriter.writeParcelable(dest, 9, getMin(), opt_parcelable_flags, false);
    SafeParcelWriter.writeParcelable(dest, 10, getMax(), opt_parcelable_flags, false);
    SafeParcelWriter.writeParcelable(dest, 11, getAvg(), opt_parcelable_flags, false);
    SafeParcelWriter.writeString(dest, 12, getOriginSampleUid(), false);
    SafeParcelWriter.finishObjectHeader(dest, begin);
  }

  @SafeParcelable.Constructor
  SeriesData(@SafeParcelable.Param(id = 1) String dataTypeName, @SafeParcelable.Param(id = 2) String uid,
      @Nullable @SafeParcelable.Param(id = 12) String originSampleUid,
      @SafeParcelable.Param(id = 3) DataOrigin dataOrigin,
      @Nullable @SafeParcelable.Param(id = 4) Integer serializedZoneOffsetSeconds,
      @SafeParcelable.Param(id = 5) long serializedUpdateTime,
      @SafeParcelable.Param(id = 6) long serializedStartTime,
      @SafeParcelable.Param(id = 7) long serializedEndTime,
      @SafeParcelable.Param(id = 8) DataHolder valuesDataHolder,
      @Nullable @SafeParcelable.Param(id = 9) AggregatedValue min,
      @Nullable @SafeParcelable.Param(id = 10) AggregatedValue max,
      @Nullable @SafeParcelable.Param(id = 11) AggregatedValue avg) {
    // Called by SeriesDataCreator. The times arrive as epoch milliseconds. The values are rebuilt
    // into a map sorted in natural key order, keyed by each value's getTimeMillis(), and a missing values
    // holder gives an empty collection.
    this.dataType = SeriesDataTypes.fromName(dataTypeName);
    this.uid = uid;
    this.originSampleUid = originSampleUid;
    this.dataOrigin = dataOrigin;
    this.zoneOffset = (serializedZoneOffsetSeconds == null) ? null :
                      ZoneOffset.ofTotalSeconds(serializedZoneOffsetSeconds);
    this.updateTime = TimeConverter.toInstant(serializedUpdateTime);
    this.startTime = TimeConverter.toInstant(serializedStartTime);
    this.endTime = TimeConverter.toInstant(serializedEndTime);
    if (valuesDataHolder == null) {
      this.values = ImmutableSortedMap.of();
    } else {
      Preconditions.checkState(!valuesDataHolder.isClosed());
      List<SeriesValue> valuesList =
          ParcelTables.fromTable(valuesDataHolder, SeriesValue.CREATOR);
      ImmutableSortedMap.Builder<Long, SeriesValue> valuesBuilder =
          ImmutableSortedMap.orderedBy(Comparator.<Long>naturalOrder());
      for (SeriesValue value : valuesList) {
        valuesBuilder.put(value.getTimeMillis(), value);
      }
      this.values = valuesBuilder.build();
    }
    this.min = min;
    this.max = max;
    this.avg = avg;
  }

  @Nullable
  public AggregatedValue getAvg() {
    return avg;
  }

  @Override
  @NonNull
  public DataOrigin getDataOrigin() {
    return dataOrigin;
  }

  @Override
  @NonNull
  public SeriesDataType getDataType() {
    return dataType;
  }

  @Override
  @NonNull
  public Instant getEndTime() {
    return endTime;
  }

  @Nullable
  public AggregatedValue getMax() {
    return max;
  }

  @Nullable
  public AggregatedValue getMin() {
    return min;
  }

  @Nullable
  public String getOriginSampleUid() {
    return originSampleUid;
  }

  @Override
  @NonNull
  public Instant getStartTime() {
    return startTime;
  }

  @Override
  @NonNull
  public String getUid() {
    return uid;
  }

  @Override
  @NonNull
  public Instant getUpdateTime() {
    return updateTime;
  }

  @SuppressLint("RestrictedApi")
  public boolean hasZoneOffset() {
    return zoneOffset != null;
  }

  /** Builder class for {@link SeriesData}. */
  public static final class Builder {

    private final SeriesDataType dataType;
    /**
     * Keyed by each value's getTimeMillis() in ascending order. Adding a value whose key is already
     * present replaces the earlier one.
     */
    private final TreeMap<Long, SeriesValue> values = new TreeMap<>();
    private String uid;
    @Nullable
    private String originSampleUid;
    private DataOrigin dataOrigin = DataOrigin.all();
    private ZoneOffset zoneOffset;
    /**
     * Stays at the epoch when setUpdatedTime is never called.
     */
    private Instant updateTime = Instant.EPOCH;
    private Instant startTime;
    private Instant endTime;

    private AggregatedValue min;
    private AggregatedValue max;
    private AggregatedValue avg;

    Builder(SeriesDataType dataType) {
      this.dataType = dataType;
    }

    /**
     * Passes every double and long field of the aggregate, with its value, through FieldTypeChecker before the
     * caller stores the aggregate.
     */
    private static final void copyAggregatedFields(AggregatedValue aggregatedValuePrototype) {
      FieldValueMap doubleValues = (FieldValueMap) aggregatedValuePrototype.getDoubleValues();
      for (DoubleField field : (Iterable<DoubleField>) doubleValues.keySet()) {
        FieldTypeChecker.checkRange(field,
            aggregatedValuePrototype.getDoubleValue(field));
      }
      FieldValueMap longValues = (FieldValueMap) aggregatedValuePrototype.getLongValues();
      for (LongField field : (Iterable<LongField>) longValues.keySet()) {
        FieldTypeChecker.checkRange(field,
            aggregatedValuePrototype.getLongValue(field));
      }
    }

    /** Adds a value to the collection of values to include in the {@link SeriesData}. */
    @NonNull
    public Builder addValue(@NonNull SeriesValue seriesValuePrototype) {
      // The value's data type must match the builder's. The empty name only feeds the message when
      // the builder's type is null.
      Preconditions.checkArgumentWithFormat(seriesValuePrototype.getDataType().equals(dataType),
          "DataTypes mismatch between SeriesData(%s) and SeriesValue(%s)",
              dataType == null ? "" : dataType.getName(),
              seriesValuePrototype.getDataType().getName());
      this.values.put(seriesValuePrototype.getTimeMillis(), seriesValuePrototype);
      return this;
    }

    /** Adds the values to the collection of values to include in the {@link SeriesData}. */
    @NonNull
    public Builder addValues(@NonNull List<SeriesValue> seriesValuesPrototypes) {
      for (SeriesValue value : seriesValuesPrototypes) {
        addValue(value);
      }
      return this;
    }

    /**
     * Builds the {@link SeriesData} object. The start and end times are widened so that they cover
     * all values.
     */
    @NonNull
    public SeriesData build() {
      // Widening runs before the checks below, so with no values both times must be set
      // explicitly.
      if (!values.isEmpty()) {
        // Widening only moves the start earlier and the end later; explicit times that already
        // cover the values are kept. Example: values at 1000 and 5000 ms with start 2000 and end
        // 5000 give start 1000 and end 5001, because the end must lie strictly after the last
        // value. An end of 6000 would stay.
        if ((startTime == null) || (values.firstKey() < startTime.toEpochMilli())) {
          startTime = Instant.ofEpochMilli(values.firstKey());
        }
        if ((endTime == null) || (values.lastKey() >= endTime.toEpochMilli())) {
          endTime = Instant.ofEpochMilli(values.lastKey() + 1);
        }
      }
      Preconditions.checkState((startTime != null), "startTime must be set");
      Preconditions.checkState((endTime != null), "endTime must be set");
      // Equal start and end pass this check. That can only happen with no values, since a value
      // forces the end past its key.
      Preconditions.checkState(!startTime.isAfter(endTime),
          "startTime must be earlier or equal to endTime");
      return new SeriesData(this);
    }

    /** Sets the aggregated average over the values. (Optional). */
    @NonNull
    public Builder setAvg(@NonNull AggregatedValue aggregatedValuePrototype) {
      // The aggregate's data type must match the builder's; setMax and setMin apply the same
      // check.
      Preconditions.checkArgumentWithFormat(aggregatedValuePrototype.getDataType().equals(dataType),
          "DataTypes mismatch between SeriesData(%s) and AggregatedValue(%s)",
          dataType.getName(), aggregatedValuePrototype.getDataType().getName());
      copyAggregatedFields(aggregatedValuePrototype);
      this.avg = aggregatedValuePrototype;
      return this;
    }

    /**
     * Sets the data origin of the {@link SeriesData}. Defaults to all data origins.
     */
    @NonNull
    public Builder setDataOrigin(@NonNull DataOrigin dataOrigin) {
      this.dataOrigin = dataOrigin;
      return this;
    }

    /**
     * Sets the end time of the {@link SeriesData}. It defaults to just after the time of the newest
     * data point in the collection. If set, it must be later or equal to start time.
     */
    @NonNull
    public Builder setEndTime(@NonNull Instant endTime) {
      // Truncating here matches the millisecond precision of the parcel form and of the
      // comparisons in build.
      this.endTime = endTime.truncatedTo(ChronoUnit.MILLIS);
      return this;
    }

    /** Sets the aggregated maximum over the values. (Optional). */
    @NonNull
    public Builder setMax(@NonNull AggregatedValue aggregatedValuePrototype) {
      Preconditions.checkArgumentWithFormat(aggregatedValuePrototype.getDataType().equals(dataType),
          "DataTypes mismatch between SeriesData(%s) and AggregatedValue(%s)",
          dataType.getName(), aggregatedValuePrototype.getDataType().getName());
      copyAggregatedFields(aggregatedValuePrototype);
      this.max = aggregatedValuePrototype;
      return this;
    }

    /** Sets the aggregated minimum over the values. (Optional). */
    @NonNull
    public Builder setMin(@NonNull AggregatedValue aggregatedValuePrototype) {
      Preconditions.checkArgumentWithFormat(aggregatedValuePrototype.getDataType().equals(dataType),
          "DataTypes mismatch between SeriesData(%s) and AggregatedValue(%s)",
          dataType.getName(), aggregatedValuePrototype.getDataType().getName());
      copyAggregatedFields(aggregatedValuePrototype);
      this.min = aggregatedValuePrototype;
      return this;
    }

    /**
     * Sets the UID of the sample from which this was derived. (Optional)
     *
     * <p>It is an error to set it if it is already set.
     */
    @NonNull
    public Builder setOriginSampleUid(@NonNull String originSampleUid) {
      // Only one call is allowed per builder. On a builder from toBuilder this is already set when
      // the original had one.
      Preconditions.checkState((this.originSampleUid == null), "Origin sample UID is read only");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(originSampleUid),
          "Origin sample UID cannot be null or empty");
      this.originSampleUid = originSampleUid;
      return this;
    }

    /**
     * Sets the start time of the {@link SeriesData}. It defaults to the time of the oldest data
     * point in the collection. It is required if values is empty.
     */
    @NonNull
    public Builder setStartTime(@NonNull Instant startTime) {
      this.startTime = startTime.truncatedTo(ChronoUnit.MILLIS);
      return this;
    }

    /**
     * Sets the UID for this {@link SeriesData}. (Optional)
     *
     * <p>It is an error to set UID if it is already set.
     */
    @NonNull
    public Builder setUid(@NonNull String uid) {
      // On a builder from toBuilder the uid is already set when the original had one, so a second
      // call here is refused.
      Preconditions.checkState((this.uid == null), "UID is read only");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(uid), "UID cannot be null or empty");
      this.uid = uid;
      return this;
    }

    /**
     * Sets the timestamp when the {@link SeriesData} was last updated. (Optional)
     */
    @NonNull
    public Builder setUpdatedTime(@NonNull Instant updateTime) {
      this.updateTime = updateTime.truncatedTo(ChronoUnit.MILLIS);
      return this;
    }

    /**
     * Sets the zone offset of this {@code SeriesData}. Defaults to system default.
     */
    @NonNull
    public Builder setZoneOffset(@NonNull ZoneOffset zoneOffset) {
      // On a builder from toBuilder this is refused when the original carried an explicit offset.
      Preconditions.checkState((this.zoneOffset == null), "ZoneOffset is read-only");
      Preconditions.checkArgument(zoneOffset != null, "ZoneOffset cannot be null");
      this.zoneOffset = zoneOffset;
      return this;
    }

    static AggregatedValue getAvg2(Builder builder) {
      return builder.avg;
    }

    static AggregatedValue getMax2(Builder builder) {
      return builder.max;
    }

    static AggregatedValue getMin2(Builder builder) {
      return builder.min;
    }

    static DataOrigin getDataOrigin2(Builder builder) {
      return builder.dataOrigin;
    }

    static SeriesDataType getDataType2(Builder builder) {
      return builder.dataType;
    }

    static String getOriginSampleUid2(Builder builder) {
      return builder.originSampleUid;
    }

    static String getUid2(Builder builder) {
      return builder.uid;
    }

    static Instant getEndTime3(Builder builder) {
      return builder.endTime;
    }

    static Instant getStartTime3(Builder builder) {
      return builder.startTime;
    }

    static Instant getUpdateTime2(Builder builder) {
      return builder.updateTime;
    }

    static ZoneOffset getZoneOffset2(Builder builder) {
      return builder.zoneOffset;
    }

    static TreeMap getValues2(Builder builder) {
      return builder.values;
    }
  }
}
