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
import com.google.common.base.Strings;
import com.google.android.libraries.healthdata.internal.FieldValueMap;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Map;

/** Class that represents an individual data point. */
@SafeParcelable.Class(creator = "SampleDataCreator")
public final class SampleData extends AbstractSafeParcelable
    implements RawData<SampleDataType>, NumericValueHolder, StringValueHolder, EnumValueHolder {
  /** Builder for {@link SampleData}. */
  public static final class Builder
      extends AbstractDataBuilder<Builder, SampleData, SampleDataType> {
    private Instant time;
    /**
     * Null means no origin series UID has been set yet; setOriginSeriesUid depends on this to
     * allow a single assignment.
     */
    @Nullable
    private String originSeriesUid;

    Builder(SampleDataType dataType) {
      super(dataType);
    }

    /**
     * Sets the {@code originSeriesUid} as a string to create {@code
     * SampleData} with. This is read only.
     *
     * @param originSeriesUid The UID of the sample data's origin series.
     * @return the builder.
     */
    @NonNull
    public Builder setOriginSeriesUid(@NonNull String originSeriesUid) {
      // A builder accepts the origin series UID only while none is set, so a second call fails
      // this check. toBuilder calls it at most once, on a fresh builder.
      Preconditions.checkState(this.originSeriesUid == null, "Origin series UID is read only");
      Preconditions.checkArgument(!Strings.isNullOrEmpty(originSeriesUid), "Origin series UID cannot be null or empty");
      this.originSeriesUid = originSeriesUid;
      return this;
    }

    /**
     * Sets the {@code time} to create {@code SampleData} with. Sub-millisecond precision is not
     * supported.
     *
     * @param time The {@link Instant} of the recorded sample.
     * @return The builder.
     */
    @NonNull
    public Builder setTime(@NonNull Instant time) {
      // Truncating here matches the epoch-millisecond value that writeToParcel stores, so a sample
      // equals its parcel round-trip copy. For example, 10:15:30.123456789Z is kept as
      // 10:15:30.123Z.
      this.time = time.truncatedTo(ChronoUnit.MILLIS);
      return this;
    }

    @Override
    protected @NonNull SampleData getBuiltInstance() {
      // The time has no default, so building without setTime fails here. writeToParcel relies on
      // it being non-null.
      Preconditions.checkState(time != null, "time must be set");
      return new SampleData(this);
    }

    protected @NonNull Builder getThis() {
      return this;
    }
  }

  /** Creator for {@link SampleData}. */
  @NonNull
  public static final Parcelable.Creator<SampleData> CREATOR = new SampleDataCreator();

  /** Creates builder for {@link SampleData}. */
  @NonNull
  public static Builder builder(@NonNull SampleDataType dataType) {
    return new Builder(dataType);
  }

  /**
   * Type of {@link SampleData} determines the required and optional fields.
   *
   * @see SampleData#getLongValue(LongField)
   * @see SampleData#getDoubleValue(DoubleField)
   * @see SampleData#getEnumValue(EnumField)
   * @see SampleData#getStringValue(StringField)
   */
  @SafeParcelable.Field(getter = "getDataTypeName", id = 1, type = "java.lang.String")
  private final SampleDataType dataType;

  /** The ID of how the data is known uniquely. */
  @SafeParcelable.Field(getter = "getUid", id = 2)
  private final String uid;

  /** Optional ID of the data's original series if applicable. */
  @Nullable
  @SafeParcelable.Field(getter = "getOriginSeriesUid", id = 11)
  private final String originSeriesUid;

  /** Source of the data. See {@link DataOrigin}. */
  @SafeParcelable.Field(getter = "getDataOrigin", id = 3)
  private final DataOrigin dataOrigin;

  /** The UTC offset for recording time; {@code null} if the user didn't set {@code zoneOffset}. */
  @Nullable
  @SafeParcelable.Field(getter = "getZoneOffsetSeconds", id = 10, type = "java.lang.Integer")
  private final ZoneOffset zoneOffset;

  /** The time the data was last updated. */
  @SafeParcelable.Field(getter = "getSerializedUpdateTime", id = 4, type = "java.lang.Long")
  private final Instant updateTime;

  /** The time the data was recorded. */
  @SafeParcelable.Field(getter = "getSerializedTime", id = 5, type = "java.lang.Long")
  private final Instant time;

  /** {key,value} mapping for the long fields of the data. */
  @SafeParcelable.Field(getter = "getLongValuesBundle", id = 6, type = "android.os.Bundle")
  private final FieldValueMap longValues;

  /** {key,value} mapping for the double fields of the data. */
  @SafeParcelable.Field(getter = "getDoubleValuesBundle", id = 7, type = "android.os.Bundle")
  private final FieldValueMap doubleValues;

  /** {key,value} mapping for the enum fields of the data. */
  @SafeParcelable.Field(getter = "getEnumValuesBundle", id = 8, type = "android.os.Bundle")
  private final FieldValueMap enumValues;

  /** {key,value} mapping for the string fields of the data. */
  @SafeParcelable.Field(getter = "getStringValuesBundle", id = 9, type = "android.os.Bundle")
  private final FieldValueMap stringValues;

  private SampleData(Builder builder) {
    this.dataType = builder.dataType;
    this.uid = builder.uid;
    this.originSeriesUid = builder.originSeriesUid;
    this.dataOrigin = builder.dataOrigin;
    this.zoneOffset = builder.zoneOffset;
    this.updateTime = builder.updateTime;
    this.time = builder.time;
    this.longValues = builder.fieldValueSetterHelper.buildLongValues();
    this.doubleValues = builder.fieldValueSetterHelper.buildDoubleValues();
    this.enumValues = builder.fieldValueSetterHelper.buildEnumValues();
    this.stringValues = builder.fieldValueSetterHelper.buildStringValues();
  }

  @SafeParcelable.Constructor
  SampleData(
      @SafeParcelable.Param(id = 1) String dataType,
      @SafeParcelable.Param(id = 2) String uid,
      @Nullable @SafeParcelable.Param(id = 11) String originSeriesUid,
      @SafeParcelable.Param(id = 3) DataOrigin dataOrigin,
      @Nullable @SafeParcelable.Param(id = 10) Integer zoneOffsetSeconds,
      @SafeParcelable.Param(id = 4) long updateTime,
      @SafeParcelable.Param(id = 5) long time,
      @SafeParcelable.Param(id = 6) Bundle longValuesBundle,
      @SafeParcelable.Param(id = 7) Bundle doubleValuesBundle,
      @SafeParcelable.Param(id = 8) Bundle enumValuesBundle,
      @SafeParcelable.Param(id = 9) Bundle stringValuesBundle) {
    // The type is resolved from its name, the only form field 1 carries. The same lookup is
    // repeated for each value bundle below.
    this.dataType = SampleDataTypes.fromName(dataType);
    this.uid = uid;
    this.originSeriesUid = originSeriesUid;
    this.dataOrigin = dataOrigin;
    // An absent offset stays null rather than becoming zero, so hasZoneOffset and getZoneOffset
    // behave the same after a parcel round trip.
    this.zoneOffset =
        zoneOffsetSeconds == null ? null : ZoneOffset.ofTotalSeconds(zoneOffsetSeconds);
    this.updateTime = TimeConverter.toInstant(updateTime);
    this.time = TimeConverter.toInstant(time);
    this.longValues =
        DataValueHelper.parseLongValues(SampleDataTypes.fromName(dataType), longValuesBundle);
    this.doubleValues =
        DataValueHelper.parseDoubleValues(SampleDataTypes.fromName(dataType), doubleValuesBundle);
    this.enumValues =
        DataValueHelper.parseEnumValues(SampleDataTypes.fromName(dataType), enumValuesBundle);
    this.stringValues =
        DataValueHelper.parseStringValues(SampleDataTypes.fromName(dataType), stringValuesBundle)
            ;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SampleData)) {
      return false;
    }
    SampleData that = (SampleData) obj;
    // This compares the stored zoneOffset, not getZoneOffset(). A sample without an offset is
    // therefore unequal to one given the system offset explicitly.
    return Equals.objectsEqual(this.updateTime, that.updateTime)
        && Equals.objectsEqual(this.time, that.time)
        && Equals.objectsEqual(this.dataType, that.dataType)
        && Equals.objectsEqual(this.uid, that.uid)
        && Equals.objectsEqual(this.originSeriesUid, that.originSeriesUid)
        && Equals.objectsEqual(this.dataOrigin, that.dataOrigin)
        && Equals.objectsEqual(this.zoneOffset, that.zoneOffset)
        && Equals.objectsEqual(this.longValues, that.longValues)
        && Equals.objectsEqual(this.doubleValues, that.doubleValues)
        && Equals.objectsEqual(this.enumValues, that.enumValues)
        && Equals.objectsEqual(this.stringValues, that.stringValues);
  }

  @Override
  @NonNull
  public DataOrigin getDataOrigin() {
    return dataOrigin;
  }

  @Override
  @NonNull
  public SampleDataType getDataType() {
    return dataType;
  }

  @Override
  @NonNull
  public Double getDoubleValue() {
    FieldTypeChecker.checkFieldType(getDataType(), DoubleField.class);
    return DataValueHelper.getOnlyDouble(doubleValues);
  }

  @Override
  @NonNull
  public Double getDoubleValue(@NonNull DoubleField field) {
    return DataValueHelper.getDoubleValue(doubleValues, field);
  }

  @Override
  @NonNull
  public Map<DoubleField, Double> getDoubleValues() {
    return doubleValues;
  }

  @Override
  @NonNull
  public String getEnumValue() {
    FieldTypeChecker.checkFieldType(getDataType(), EnumField.class);
    return DataValueHelper.getOnlyEnumValue(enumValues);
  }

  @Override
  @NonNull
  public String getEnumValue(@NonNull EnumField field) {
    return DataValueHelper.getEnumValue(enumValues, field);
  }

  @Override
  @NonNull
  public Map<EnumField, String> getEnumValues() {
    return enumValues;
  }

  /**
   * Gets the time of a data point as a {@link LocalDateTime} with the offset from
   * {@link #getZoneOffset()}.
   */
  @NonNull
  public LocalDateTime getLocalDateTime() {
    return getTime().atZone(getZoneOffset()).toLocalDateTime();
  }

  @Override
  @NonNull
  public Long getLongValue() {
    FieldTypeChecker.checkFieldType(getDataType(), LongField.class);
    return DataValueHelper.getOnlyLong(longValues);
  }

  @Override
  @NonNull
  public Long getLongValue(@NonNull LongField field) {
    return DataValueHelper.getLongValue(longValues, field);
  }

  @Override
  @NonNull
  public Map<LongField, Long> getLongValues() {
    return longValues;
  }

  @Nullable
  public String getOriginSeriesUid() {
    return originSeriesUid;
  }

  @Override
  @NonNull
  public String getStringValue() {
    FieldTypeChecker.checkFieldType(getDataType(), StringField.class);
    return DataValueHelper.getOnlyStringValue(stringValues);
  }

  @Override
  @NonNull
  public String getStringValue(@NonNull StringField field) {
    return DataValueHelper.getStringValue(stringValues, field);
  }

  @Override
  @NonNull
  public Map<StringField, String> getStringValues() {
    return stringValues;
  }

  /** Gets the time of a data point as an {@link Instant}. */
  @NonNull
  public Instant getTime() {
    return time;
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

  /**
   * Gets the recorded zone offset, or the offset of the system time zone at the sample time if
   * none was set.
   */
  @Override
  @NonNull
  public ZoneOffset getZoneOffset() {
    // Without a recorded offset, this uses the system zone's offset in effect at the sample time,
    // so daylight saving periods are applied according to when the sample was recorded.
    return zoneOffset != null
        ? zoneOffset
        : ZoneId.systemDefault().getRules().getOffset(getTime());
  }

  /** Gets the time of a data point as a {@link ZonedDateTime} with {@link #getZoneOffset()}. */
  @NonNull
  public ZonedDateTime getZonedDateTime() {
    return getTime().atZone(getZoneOffset());
  }

  @Override
  public int hashCode() {
    // originSeriesUid is left out of the hash. Equal objects still hash alike, because every
    // hashed field is also compared in equals.
    return Arrays.hashCode(
        new Object[] {
          dataType,
          uid,
          dataOrigin,
          zoneOffset,
          updateTime,
          time,
          longValues,
          doubleValues,
          enumValues,
          stringValues
        });
  }

  @Override
  public boolean isFieldSet(@NonNull com.google.android.libraries.healthdata.data.Field field) {
    // Any other Field subtype is reported as not set.
    if (field instanceof LongField) {
      return longValues.containsKey(field);
    } else if (field instanceof DoubleField) {
      return doubleValues.containsKey(field);
    } else if (field instanceof EnumField) {
      return enumValues.containsKey(field);
    } else if (field instanceof StringField) {
      return stringValues.containsKey(field);
    }
    return false;
  }

  @SuppressLint("RestrictedApi")
  public boolean hasZoneOffset() {
    return this.zoneOffset != null;
  }

  /**
   * Returns a new {@link Builder} with the properties from this {@link SampleData}.
   *
   * @see Builder
   */
  @NonNull
  public Builder toBuilder() {
    // The time is already truncated, so setTime leaves it unchanged. updateTime is not carried
    // over to the builder.
    Builder builder =
        builder(getDataType())
            .setTime(getTime())
            .setDataOrigin(getDataOrigin())
            .setDoubleValues(getDoubleValues())
            .setLongValues(getLongValues())
            .setEnumValues(getEnumValues())
            .setStringValues(getStringValues());
    // Optional values are passed on only when present, which leaves absent ones unset in the new
    // builder instead of set to null.
    if (this.uid != null) {
      builder.setUid(getUid());
    }
    if (this.originSeriesUid != null) {
      builder.setOriginSeriesUid(getOriginSeriesUid());
    }
    if (this.zoneOffset != null) {
      // Because zoneOffset is non-null here, getZoneOffset returns the stored offset rather than
      // the system one, so the copy keeps an explicit offset.
      builder.setZoneOffset(getZoneOffset());
    }
    return builder;
  }

  @Override
  @NonNull
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder(dataType.getName());
    // When no offset was recorded this prints the system offset, so the output alone does not show
    // whether an offset was set.
    stringBuilder.append(" ").append(getTime()).append(" ").append(getZoneOffset()).append(" (");
    DataType dataType = getDataType();
    // Each set field adds "name = value, " and unset ones add nothing. The trailing ", " is cut
    // before the closing parenthesis, so "(a = 1, b = 2, " ends as "(a = 1, b = 2)".
    dataType.getRequiredFields().stream()
        .forEach(field -> stringBuilder.append(describeField(field)));
    dataType.getOptionalFields().stream()
        .forEach(field -> stringBuilder.append(describeField(field)));
    // chars ', '
    stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
    return stringBuilder.append(")").toString();
  }

  private String describeField(com.google.android.libraries.healthdata.data.Field field) {
    // Returning an empty string keeps unset fields out of toString without leaving a stray
    // separator.
    if (!isFieldSet(field)) {
      return "";
    }
    StringBuilder s = new StringBuilder();
    s.append(field.getName()).append(" = ");
    if (field instanceof LongField) {
      s.append(longValues.get((LongField) field));
    } else if (field instanceof DoubleField) {
      s.append(doubleValues.get((DoubleField) field));
    } else if (field instanceof EnumField) {
      s.append(enumValues.get((EnumField) field));
    } else if (field instanceof StringField) {
      s.append(stringValues.get((StringField) field));
    }
    s.append(", ");

    return s.toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel out, int flags) {
    // Field ids must match the @SafeParcelable.Field annotations and SampleDataCreator. The reader
    // dispatches by id, so write order does not matter.
    int start = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeString(out, 1, this.dataType.getName(), false);
    SafeParcelWriter.writeString(out, 2, getUid(), false);
    SafeParcelWriter.writeParcelable(out, 3, getDataOrigin(), flags, false);
    // Both instants are written as epoch milliseconds and rebuilt through the parcel constructor,
    // so only millisecond precision survives.
    SafeParcelWriter.writeLongObject(out, 4, this.updateTime.toEpochMilli(), false);
    SafeParcelWriter.writeLongObject(out, 5, this.time.toEpochMilli(), false);
    SafeParcelWriter.writeBundle(out, 6, DataValueHelper.toLongBundle(longValues), false);
    SafeParcelWriter.writeBundle(out, 7, DataValueHelper.toDoubleBundle(doubleValues), false);
    SafeParcelWriter.writeBundle(out, 8, DataValueHelper.toEnumBundle(enumValues), false);
    SafeParcelWriter.writeBundle(out, 9, DataValueHelper.toStringBundle(stringValues), false);
    // With writeNull false, a null offset or origin series UID is left out of the parcel, and the
    // reader then keeps it null.
    SafeParcelWriter.writeIntegerObject(
        out, 10, zoneOffset != null ? zoneOffset.getTotalSeconds() : null, false);
    SafeParcelWriter.writeString(out, 11, getOriginSeriesUid(), false);
    SafeParcelWriter.finishObjectHeader(out, start);
  }
}
