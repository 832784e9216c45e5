/*
 * Represents one immutable interval record: data type, UID, origin, update time, start and end
 * instants, an optional zone offset, and four maps of long, double, enum and string field values.
 * Instances come either from the Builder, which truncates times to milliseconds and requires start
 * strictly before end, or from the parceled constructor that IntervalDataCreator calls. Value
 * getters delegate to DataValueHelper. Local and zoned times use the stored offset, or else the
 * device zone's offset at that instant. writeToParcel and the parceled constructor must agree on
 * field ids 1 to 11, and times travel as epoch milliseconds.
 */
package com.google.android.libraries.healthdata.data;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.android.libraries.healthdata.internal.FieldValueMap;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Map;

/**
 * Interval data has both a start time and an end time, as well as a time zone offset.
 */
@SafeParcelable.Class(creator = "IntervalDataCreator")
public final class IntervalData extends AbstractSafeParcelable
    implements RawData<IntervalDataType>, NumericValueHolder, StringValueHolder, EnumValueHolder {
  /** Builder for {@link IntervalData}. */
  public static final class Builder
      extends AbstractDataBuilder<Builder, IntervalData, IntervalDataType> {
    /**
     * Both times stay null until they are set; getBuiltInstance refuses to build while either one
     * is missing.
     */
    private Instant startTime;
    private Instant endTime;

    Builder(IntervalDataType dataType) {
      super(dataType);
    }

    /** Sets the start time of the interval data. */
    @NonNull
    public Builder setStartTime(@NonNull Instant startTime) {
      // Truncation matches the millisecond precision that writeToParcel uses; for example,
      // 12:00:00.123456789 becomes 12:00:00.123.
      this.startTime = startTime.truncatedTo(ChronoUnit.MILLIS);
      return getThis();
    }

    /** Sets the end time of the interval data. */
    @NonNull
    public Builder setEndTime(@NonNull Instant endTime) {
      this.endTime = endTime.truncatedTo(ChronoUnit.MILLIS);
      return getThis();
    }

    @NonNull
    protected Builder getThis() {
      return this;
    }

    @NonNull
    @Override
    protected IntervalData getBuiltInstance() {
      // The checks run here rather than in the setters, so start and end can be set in either
      // order.
      Preconditions.checkState(this.startTime != null, "startTime must be set");
      Preconditions.checkState(this.endTime != null, "endTime must be set");
      // The check is strict, so equal times fail. Because both times are truncated first, a start
      // of 5.0004 s and an end of 5.0009 s both become 5.000 s and are rejected.
      Preconditions.checkState(
          this.startTime.isBefore(this.endTime),
          "startTime must be earlier than endTime");
      return new IntervalData(this);
    }

    /**
     * Accessors that the private IntervalData constructor uses to read the builder's times.
     */
    static Instant getEndTime(Builder builder) {
      return builder.endTime;
    }

    static Instant getStartTime(Builder builder) {
      return builder.startTime;
    }
  }

  /**
   * The data type is fixed when the builder is created; toBuilder passes in the existing type.
   */
  @NonNull
  public static Builder builder(@NonNull IntervalDataType dataType) {
    return new Builder(dataType);
  }

  @NonNull
  @SafeParcelable.Field(
      id = 1,
      type = "java.lang.String",
      getter = "getDataTypeName")
  private final IntervalDataType dataType;

  @NonNull
  @SafeParcelable.Field(
      id = 2,
      getter = "getUid")
  private final String uid;

  @NonNull
  @SafeParcelable.Field(
      id = 3,
      getter = "getDataOrigin")
  private final DataOrigin dataOrigin;

  /**
   * Taken from the builder's inherited updateTime and parceled as epoch milliseconds, like the
   * start and end times.
   */
  @NonNull
  @SafeParcelable.Field(
      id = 4,
      type = "java.lang.Long",
      getter = "getSerializedUpdateTime")
  private final Instant updateTime;

  @NonNull
  @SafeParcelable.Field(
      id = 5,
      type = "java.lang.Long",
      getter = "getSerializedStartTime")
  private final Instant startTime;

  @NonNull
  @SafeParcelable.Field(
      id = 6,
      type = "java.lang.Long",
      getter = "getSerializedEndTime")
  private final Instant endTime;

  /**
   * Null means no offset was supplied, and readers then fall back to the system zone through
   * zoneOffsetAt. Id 11 is out of sequence, but it only has to match writeToParcel and the
   * parceled constructor.
   */
  @Nullable
  @SafeParcelable.Field(
      id = 11,
      type = "java.lang.Integer",
      getter = "getZoneOffsetSeconds")
  private final ZoneOffset zoneOffset;

  /**
   * One map per kind of value; a field counts as set when its map contains it, which isFieldSet
   * and formatField rely on.
   */
  @NonNull
  @SafeParcelable.Field(
      id = 7,
      type = "android.os.Bundle",
      getter = "getLongValuesBundle")
  private final FieldValueMap longValues;

  @NonNull
  @SafeParcelable.Field(
      id = 8,
      type = "android.os.Bundle",
      getter = "getDoubleValuesBundle")
  private final FieldValueMap doubleValues;

  @NonNull
  @SafeParcelable.Field(
      id = 9,
      type = "android.os.Bundle",
      getter = "getEnumValuesBundle")
  private final FieldValueMap enumValues;

  @NonNull
  @SafeParcelable.Field(
      id = 10,
      type = "android.os.Bundle",
      getter = "getStringValuesBundle")
  private final FieldValueMap stringValues;

  /**
   * The shared fields are copied from the builder, and each value map comes from the builder's
   * fieldValueSetterHelper.
   */
  private IntervalData(Builder builder) {
    this.dataType = builder.dataType;
    this.uid = builder.uid;
    this.dataOrigin = builder.dataOrigin;
    this.zoneOffset = builder.zoneOffset;
    this.updateTime = builder.updateTime;
    this.startTime = Builder.getStartTime(builder);
    this.endTime = Builder.getEndTime(builder);
    this.longValues = builder.fieldValueSetterHelper.buildLongValues();
    this.doubleValues = builder.fieldValueSetterHelper.buildDoubleValues();
    this.enumValues = builder.fieldValueSetterHelper.buildEnumValues();
    this.stringValues = builder.fieldValueSetterHelper.buildStringValues();
  }

  @NonNull
  public Instant getStartTime() {
    return startTime;
  }
  @NonNull
  public Instant getEndTime() {
    return endTime;
  }
  /**
   * False when neither the builder nor the parcel supplied an offset; getZoneOffset still returns
   * a value in that case, taken from the system zone.
   */
  @SuppressLint("RestrictedApi")
  public boolean hasZoneOffset() {
    return zoneOffset != null;
  }
  /**
   * If no offset is stored, the local times below use the device zone's offset at each time, so
   * they can differ between devices.
   */
  @NonNull
  public LocalDateTime getStartLocalDateTime() {
    // Example: with a stored offset of +02:00, a start of 10:00 UTC gives a local time of 12:00.
    return getStartTime().atZone(zoneOffsetAt(getStartTime())).toLocalDateTime();
  }
  @NonNull
  public ZonedDateTime getStartZonedDateTime() {
    // The offset itself serves as the zone, so the result has a fixed offset and no region rules.
    return getStartTime().atZone(zoneOffsetAt(getStartTime()));
  }
  @NonNull
  public LocalDateTime getEndLocalDateTime() {
    // The fallback offset is looked up at the end instant, so when no offset is stored, start and
    // end can get different offsets across a daylight-saving change.
    return getEndTime().atZone(zoneOffsetAt(getEndTime())).toLocalDateTime();
  }
  @NonNull
  public ZonedDateTime getEndZonedDateTime() {
    return getEndTime().atZone(zoneOffsetAt(getEndTime()));
  }
  @NonNull
  @Override
  public DataOrigin getDataOrigin() {
    return dataOrigin;
  }
  @NonNull
  @Override
  public Double getDoubleValue(@NonNull DoubleField field) {
    // Looks up the named field through DataValueHelper; what happens for an unset field is decided
    // there.
    return DataValueHelper.getDoubleValue(doubleValues, field);
  }
  @NonNull
  @Override
  public Double getDoubleValue() {
    // The no-argument form first passes the data type and DoubleField.class to FieldTypeChecker,
    // then reads the map's only value through DataValueHelper.
    FieldTypeChecker.checkFieldType(getDataType(), DoubleField.class);
    return DataValueHelper.getOnlyDouble(doubleValues);
  }
  @NonNull
  @Override
  public Map<DoubleField, Double> getDoubleValues() {
    // Returns the stored map object itself, not a new map.
    return doubleValues;
  }
  @NonNull
  @Override
  public String getEnumValue(@NonNull EnumField field) {
    return DataValueHelper.getEnumValue(enumValues, field);
  }
  @NonNull
  @Override
  public String getEnumValue() {
    // Same two-step pattern as the no-argument getDoubleValue, applied to enum fields.
    FieldTypeChecker.checkFieldType(getDataType(), EnumField.class);
    return DataValueHelper.getOnlyEnumValue(enumValues);
  }
  @NonNull
  @Override
  public Map<EnumField, String> getEnumValues() {
    return enumValues;
  }
  @NonNull
  @Override
  public Long getLongValue(@NonNull LongField field) {
    return DataValueHelper.getLongValue(longValues, field);
  }
  @NonNull
  @Override
  public Long getLongValue() {
    // Same type check followed by a read of the single value, applied to long fields.
    FieldTypeChecker.checkFieldType(getDataType(), LongField.class);
    return DataValueHelper.getOnlyLong(longValues);
  }
  @NonNull
  @Override
  public Map<LongField, Long> getLongValues() {
    return longValues;
  }
  @NonNull
  @Override
  public String getStringValue(@NonNull StringField field) {
    return DataValueHelper.getStringValue(stringValues, field);
  }
  @NonNull
  @Override
  public String getStringValue() {
    // Same type check followed by a read of the single value, applied to string fields.
    FieldTypeChecker.checkFieldType(getDataType(), StringField.class);
    return DataValueHelper.getOnlyStringValue(stringValues);
  }
  @NonNull
  @Override
  public Map<StringField, String> getStringValues() {
    return stringValues;
  }
  @NonNull
  @Override
  public IntervalDataType getDataType() {
    return dataType;
  }
  @NonNull
  @Override
  public String getUid() {
    return uid;
  }
  @NonNull
  @Override
  public ZoneOffset getZoneOffset() {
    // The fallback is the system zone's offset at the interval's start time, not at the moment of
    // the call.
    return zoneOffsetAt(startTime);
  }

  /**
   * This is the only place the fallback is chosen. Example: with no stored offset, on a device
   * whose zone is +01:00 in winter and +02:00 in summer, a January instant gets +01:00 and a July
   * instant gets +02:00.
   */
  private ZoneOffset zoneOffsetAt(Instant instant) {
    return zoneOffset != null ? zoneOffset : ZoneId.systemDefault().getRules().getOffset(instant);
  }
  @NonNull
  @Override
  public Instant getUpdateTime() {
    return updateTime;
  }
  @NonNull
  @Override
  public String toString() {
    // The text begins with the type name, then the start, end and effective offset, followed by
    // the set field values in parentheses.
    StringBuilder stringBuilder = new StringBuilder(getDataType().getName());

    stringBuilder.append(" ").append(getStartTime());
    stringBuilder.append(" - ").append(getEndTime());
    stringBuilder.append(" ").append(getZoneOffset());

    stringBuilder.append(" (");
    DataType type = getDataType();
    // Required fields are listed before optional ones; formatField returns "" for unset fields, so
    // only set fields appear.
    type.getRequiredFields().stream().forEach(field -> stringBuilder.append(formatField(field)));
    type.getOptionalFields().stream().forEach(field -> stringBuilder.append(formatField(field)));
    // Removes the trailing ", " that the last formatted field leaves before the closing
    // parenthesis.
    stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
    stringBuilder.append(")");
    return stringBuilder.toString();
  }

  // The data package's Field is shadowed by the inherited SafeParcelable.Field annotation.
  private String formatField(com.google.android.libraries.healthdata.data.Field field) {
    // An unset field adds nothing, so every appended entry ends in exactly one ", " separator.
    if (!isFieldSet(field)) {
      return "";
    }
    String s = field.getName() + " = ";
    // The map is chosen by the field's class; a field of any other class gets only its name and "
    // = ".
    if (field instanceof LongField) {
      s += this.longValues.get(field);
    } else if (field instanceof DoubleField) {
      s += this.doubleValues.get(field);
    } else if (field instanceof EnumField) {
      s += this.enumValues.get(field);
    } else if (field instanceof StringField) {
      s += this.stringValues.get(field);
    }
    return s + ", ";
  }

  @NonNull
  public Builder toBuilder() {
    // Copies every property into a fresh builder; building it again reruns the start-before-end
    // and required-time checks.
    Builder builder = builder(getDataType())
        .setStartTime(getStartTime())
        .setEndTime(getEndTime())
        .setDataOrigin(getDataOrigin())
        .setDoubleValues(getDoubleValues())
        .setLongValues(getLongValues())
        .setEnumValues(getEnumValues())
        .setStringValues(getStringValues());
    // uid and zoneOffset are copied only when present, so a null in either stays unset in the
    // builder.
    if (this.uid != null) {
      builder.setUid(getUid());
    }
    if (this.zoneOffset != null) {
      builder.setZoneOffset(this.zoneOffset);
    }
    return builder;
  }
  @Override
  public boolean isFieldSet(@NonNull com.google.android.libraries.healthdata.data.Field field) {
    // Checks the map that matches the field's class; a field of any other class counts as unset.
    if (field instanceof LongField) {
      return longValues.containsKey(field);
    } else if (field instanceof DoubleField) {
      return doubleValues.containsKey(field);
    } else if (field instanceof EnumField) {
      return enumValues.containsKey(field);
    } else if (field instanceof StringField) {
      return stringValues.containsKey(field);
    } else {
      return false;
    }
  }
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof IntervalData)) {
      return false;
    }

    IntervalData that = (IntervalData) o;
    // All eleven fields are compared, including the raw zoneOffset, so a record without an offset
    // differs from one that stores the offset the fallback would produce.
    return IntervalData$$ExternalSyntheticBackport0.areEqual(this.updateTime, that.updateTime)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.startTime, that.startTime)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.endTime, that.endTime)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.dataType, that.dataType)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.uid, that.uid)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.dataOrigin, that.dataOrigin)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.zoneOffset, that.zoneOffset)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.longValues, that.longValues)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.doubleValues, that.doubleValues)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.enumValues, that.enumValues)
        && IntervalData$$ExternalSyntheticBackport0.areEqual(this.stringValues, that.stringValues);
  }
  @Override
  public int hashCode() {
    // Hashes the same eleven fields that equals compares.
    return Arrays.hashCode(new Object[] {
        this.dataType,
        this.uid,
        this.dataOrigin,
        this.updateTime,
        this.startTime,
        this.endTime,
        this.zoneOffset,
        this.longValues,
        this.doubleValues,
        this.enumValues,
        this.stringValues});
  }
  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int baseOffset = SafeParcelWriter.beginObjectHeader(dest);
    // The type is written by name; the parceled constructor maps it back through
    // IntervalDataTypes.fromName.
    SafeParcelWriter.writeString(dest, 1, this.dataType.getName(), false);
    SafeParcelWriter.writeString(dest, 2, getUid(), false);
    SafeParcelWriter.writeParcelable(dest, 3, getDataOrigin(), flags, false);
    // Times are written as epoch milliseconds; sub-millisecond precision is dropped.
    SafeParcelWriter.writeLongObject(dest, 4, this.updateTime.toEpochMilli(), false);
    SafeParcelWriter.writeLongObject(dest, 5, this.startTime.toEpochMilli(), false);
    SafeParcelWriter.writeLongObject(dest, 6, this.endTime.toEpochMilli(), false);
    // DataValueHelper converts each value map to a Bundle, and the parceled constructor parses it
    // back against the data type.
    SafeParcelWriter.writeBundle(dest, 7, DataValueHelper.toLongBundle(this.longValues), false);
    SafeParcelWriter.writeBundle(dest, 8, DataValueHelper.toDoubleBundle(this.doubleValues), false);
    SafeParcelWriter.writeBundle(dest, 9, DataValueHelper.toEnumBundle(this.enumValues), false);
    SafeParcelWriter.writeBundle(dest, 10, DataValueHelper.toStringBundle(this.stringValues), false);
    // With no stored offset a null Integer is passed, which reaches the parceled constructor as a
    // null offset, so hasZoneOffset stays false after a round trip.
    SafeParcelWriter.writeIntegerObject(dest, 11, this.zoneOffset != null ? this.zoneOffset.getTotalSeconds() : null, false);
    SafeParcelWriter.finishObjectHeader(dest, baseOffset);
  }

  @NonNull
  public static final Parcelable.Creator<IntervalData> CREATOR = new IntervalDataCreator();

  /**
   * Creates an instance of {@link IntervalData} from its parceled fields.
   */
  @SafeParcelable.Constructor
  IntervalData(
      @SafeParcelable.Param(id = 1) String dataTypeName,
      @SafeParcelable.Param(id = 2) String uid,
      @SafeParcelable.Param(id = 3) DataOrigin dataOrigin,
      @SafeParcelable.Param(id = 11) @Nullable Integer zoneOffsetSecs,
      @SafeParcelable.Param(id = 4) long updateTime,
      @SafeParcelable.Param(id = 5) long startTime,
      @SafeParcelable.Param(id = 6) long endTime,
      @SafeParcelable.Param(id = 7) Bundle longValues,
      @SafeParcelable.Param(id = 8) Bundle doubleValues,
      @SafeParcelable.Param(id = 9) Bundle enumValues,
      @SafeParcelable.Param(id = 10) Bundle stringValues) {
    // The type is resolved by name, and each Bundle below is parsed against that same type through
    // DataValueHelper.
    this.dataType = IntervalDataTypes.fromName(dataTypeName);
    this.uid = uid;
    this.dataOrigin = dataOrigin;
    // The offset is rebuilt from its total seconds; for example, 7200 becomes +02:00.
    this.zoneOffset = zoneOffsetSecs == null ? null : ZoneOffset.ofTotalSeconds(zoneOffsetSecs);
    // The times arrive as epoch milliseconds, and TimeConverter turns them back into instants.
    this.updateTime = TimeConverter.toInstant(updateTime);
    this.startTime = TimeConverter.toInstant(startTime);
    this.endTime = TimeConverter.toInstant(endTime);
    this.longValues = DataValueHelper.parseLongValues(IntervalDataTypes.fromName(dataTypeName), longValues);
    this.doubleValues = DataValueHelper.parseDoubleValues(IntervalDataTypes.fromName(dataTypeName), doubleValues);
    this.enumValues = DataValueHelper.parseEnumValues(IntervalDataTypes.fromName(dataTypeName), enumValues);
    this.stringValues = DataValueHelper.parseStringValues(IntervalDataTypes.fromName(dataTypeName), stringValues);
  }
}
