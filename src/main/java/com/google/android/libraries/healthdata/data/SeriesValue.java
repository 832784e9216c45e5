package com.google.android.libraries.healthdata.data;

import android.os.Bundle;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.libraries.healthdata.internal.FieldValueMap;
import com.google.android.libraries.healthdata.internal.Preconditions;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Map;

/**
 * A single value of a {@link SeriesDataType} at a point in time.
 */
@SafeParcelable.Class(creator = "SeriesValueCreator")
public final class SeriesValue extends AbstractSafeParcelable implements NumericValueHolder {

  @NonNull
  public static final Creator<SeriesValue> CREATOR = new SeriesValueCreator();

  /**
   * Field ids 1 to 4 must match the ids written in writeToParcel and the cases read in
   * SeriesValueCreator.
   */
  @SafeParcelable.Field(getter = "getLongValuesBundle", id = 1, type = "android.os.Bundle")
  private final FieldValueMap<LongField, Long> longValues;

  @SafeParcelable.Field(getter = "getDoubleValuesBundle", id = 2, type = "android.os.Bundle")
  private final FieldValueMap<DoubleField, Double> doubleValues;

  @SafeParcelable.Field(getter = "getSerializedTime", id = 3, type = "java.lang.Long")
  private final Instant time;

  @SafeParcelable.Field(getter = "getDataTypeName", id = 4, type = "java.lang.String")
  private final SeriesDataType dataType;

  @SafeParcelable.Constructor
  SeriesValue(
      @SafeParcelable.Param(id = 1) Bundle longValues,
      @SafeParcelable.Param(id = 2) Bundle doubleValues,
      @SafeParcelable.Param(id = 3) long timeMillis,
      @SafeParcelable.Param(id = 4) String dataType) {

    // The value bundles are parsed against the data type looked up by name, so a name and its
    // bundles have to come from the same writer.
    this.longValues = DataValueHelper.parseLongValues(SeriesDataTypes.fromName(dataType), longValues);
    this.doubleValues =
        DataValueHelper.parseDoubleValues(SeriesDataTypes.fromName(dataType), doubleValues);
    // The parcel carries only epoch milliseconds, so a value read back holds the same time as one
    // built with a millisecond-truncated time.
    this.time = TimeConverter.toInstant(timeMillis);
    this.dataType = SeriesDataTypes.fromName(dataType);
  }

  private SeriesValue(Builder builder) {
    // The builder's store supplies the maps directly, so the builder is not meant to be reused
    // after build.
    this.longValues = builder.values.buildLongValues();
    this.doubleValues = builder.values.buildDoubleValues();
    this.time = builder.time;
    this.dataType = builder.dataType;
  }

  /** Returns the {@link SeriesDataType} of this value. */
  @NonNull
  @Override
  public SeriesDataType getDataType() {
    return dataType;
  }

  @NonNull
  @Override
  public Map<DoubleField, Double> getDoubleValues() {
    return doubleValues;
  }

  @NonNull
  @Override
  public Map<LongField, Long> getLongValues() {
    return longValues;
  }

  /** Returns whether this value contains data for the given {@link Field}. */
  @Override
  public boolean isFieldSet(@NonNull com.google.android.libraries.healthdata.data.Field field) {
    // Long and double fields are kept in separate maps, and any other kind of Field is never
    // reported as set.
    if (field instanceof LongField) {
      return longValues.containsKey(field);
    } else if (field instanceof DoubleField) {
      return doubleValues.containsKey(field);
    } else {
      return false;
    }
  }

  /** Returns the time of this {@link SeriesValue}, with millisecond accuracy. */
  @NonNull
  public Instant getTime() {
    return time;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SeriesValue)) {
      return false;
    }
    SeriesValue other = (SeriesValue) o;
    // Data type is not part of equality, and hashCode below uses the same three members so the two
    // stay consistent.
    return SeriesValueEquality.areEqual(longValues, other.longValues)
        && SeriesValueEquality.areEqual(doubleValues, other.doubleValues)
        && SeriesValueEquality.areEqual(time, other.time);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {longValues, doubleValues, time});
  }

  @NonNull
  @Override
  public String toString() {
    // The last character of the description is dropped and replaced by ", at <time>)", keeping the
    // time inside the same closing parenthesis.
    StringBuilder builder = new StringBuilder(DataValueHelper.describeValues(this));
    builder.deleteCharAt(builder.length() - 1);
    builder.append(", at ").append(getTime()).append(")");
    return builder.toString();
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    int start = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeBundle(dest, 1, DataValueHelper.toLongBundle(longValues), false);
    SafeParcelWriter.writeBundle(dest, 2, DataValueHelper.toDoubleBundle(doubleValues), false);
    // Time is written as epoch milliseconds, so any sub-millisecond part would be lost here; the
    // builder already truncates for that reason.
    SafeParcelWriter.writeLongObject(dest, 3, time.toEpochMilli(), false);
    SafeParcelWriter.writeString(dest, 4, dataType.getName(), false);
    SafeParcelWriter.finishObjectHeader(dest, start);
  }

  final long getTimeMillis() {
    return time.toEpochMilli();
  }

  @NonNull
  @Override
  public Double getDoubleValue(@NonNull DoubleField field) {
    return DataValueHelper.getDoubleValue(doubleValues, field);
  }

  @NonNull
  @Override
  public Double getDoubleValue() {
    // The single-value getter first checks that the data type's required field is a double field,
    // then expects exactly that one value.
    FieldTypeChecker.checkFieldType(dataType, DoubleField.class);
    return DataValueHelper.getOnlyDouble(doubleValues);
  }

  @NonNull
  @Override
  public Long getLongValue(@NonNull LongField field) {
    return DataValueHelper.getLongValue(longValues, field);
  }

  @NonNull
  @Override
  public Long getLongValue() {
    // Same as the double case, but for a data type whose required field is a long field.
    FieldTypeChecker.checkFieldType(dataType, LongField.class);
    return DataValueHelper.getOnlyLong(longValues);
  }

  /**
   * Returns a new {@link SeriesValue.Builder} for a {@link SeriesValue} of the given {@link
   * SeriesDataType}.
   */
  @NonNull
  public static Builder builder(@NonNull SeriesDataType dataType) {
    return new Builder(dataType);
  }

  /**
   * The builder of {@link SeriesValue}.
   *
   * <p>{@link #setTime} must be called to build a {@link SeriesValue}.
   */
  public static final class Builder {
    private final SeriesDataType dataType;
    private final FieldValueStore values = new FieldValueStore();
    private Instant time;

    /**
     * Package-private; callers go through SeriesValue.builder.
     */
    Builder(SeriesDataType dataType) {
      this.dataType = dataType;
    }

    /** Sets the {@code time} of the {@link SeriesValue}, truncated to milliseconds. */
    @NonNull
    public Builder setTime(@NonNull Instant time) {
      // Truncating here keeps a built value equal to its copy after a parcel round trip.
      this.time = time.truncatedTo(ChronoUnit.MILLIS);
      return this;
    }

    /** Sets the {@code double} value of the given field. */
    @NonNull
    public Builder setDoubleValue(@NonNull DoubleField field, double value) {
      values.setDouble(dataType, field, value);
      return this;
    }

    /** Sets the {@code long} value of the given field. */
    @NonNull
    public Builder setLongValue(@NonNull LongField field, long value) {
      values.setLong(dataType, field, value);
      return this;
    }

    /** Sets the required {@code double} value, with the field taken from the data type. */
    @NonNull
    public Builder setDoubleValue(double value) {
      values.setRequiredDouble(dataType, value);
      return this;
    }

    /** Sets the required {@code long} value, with the field taken from the data type. */
    @NonNull
    public Builder setLongValue(long value) {
      values.setRequiredLong(dataType, value);
      return this;
    }

    /** Builds a {@link SeriesValue} with this {@link Builder}. */
    @NonNull
    public SeriesValue build() {
      // Time has no default, so build fails without setTime; required fields are checked only
      // after time is known to be set.
      Preconditions.checkArgument(time != null, "time must be set");
      values.checkRequiredFieldsSet(dataType);
      return new SeriesValue(this);
    }
  }
}
