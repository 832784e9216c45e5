/*
 * Fluent base of the raw data builders: subclasses supply getThis, which returns themselves so
 * chained setters keep the subclass type, and getBuiltInstance, which makes the data from the
 * state kept here. Values of every field kind collect in one FieldValueStore, and build checks the
 * data type's required fields before handing off. Data origin starts as all origins and update
 * time as the epoch.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Strings;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;

/** Common properties of the builders of {@link RawData}. */
public abstract class AbstractDataBuilder<B extends AbstractDataBuilder<B, D, T>, D, T extends DataType> {
  protected final T dataType;
  protected String uid;
  protected DataOrigin dataOrigin = DataOrigin.all();
  protected ZoneOffset zoneOffset;
  protected Instant updateTime = Instant.EPOCH;
  final FieldValueStore fieldValueSetterHelper = new FieldValueStore();

  AbstractDataBuilder(T dataType) {
    this.dataType = dataType;
  }

  @NonNull
  protected abstract B getThis();

  @NonNull
  protected abstract D getBuiltInstance();

  /** Sets the UID; it can be set once. */
  @NonNull
  public B setUid(@NonNull String uid) {
    // The read-only check comes first, so a second call fails even when it passes the same UID or
    // an empty one.
    Preconditions.checkState(this.uid == null, "UID is read only");
    Preconditions.checkArgument(!Strings.isNullOrEmpty(uid), "UID cannot be null or empty");
    this.uid = uid;
    return getThis();
  }

  @NonNull
  public B setDataOrigin(@NonNull DataOrigin dataOrigin) {
    this.dataOrigin = dataOrigin;
    return getThis();
  }

  /** Sets the zone offset; it can be set once. */
  @NonNull
  public B setZoneOffset(@NonNull ZoneOffset zoneOffset) {
    // checkState rejects any second call, even with the same offset, so set it once.
    Preconditions.checkState(this.zoneOffset == null, "ZoneOffset is read-only");
    this.zoneOffset = zoneOffset;
    return getThis();
  }

  @NonNull
  public B setDoubleValues(@NonNull Map<DoubleField, Double> values) {
    fieldValueSetterHelper.putAllDoubleValues(values);
    return getThis();
  }

  @NonNull
  public B setLongValues(@NonNull Map<LongField, Long> values) {
    fieldValueSetterHelper.putAllLongValues(values);
    return getThis();
  }

  @NonNull
  public B setEnumValues(@NonNull Map<EnumField, String> values) {
    fieldValueSetterHelper.putAllEnumValues(values);
    return getThis();
  }

  @NonNull
  public B setStringValues(@NonNull Map<StringField, String> values) {
    fieldValueSetterHelper.putAllStringValues(values);
    return getThis();
  }

  /** Builds the data once every required field has a value. */
  @NonNull
  public D build() {
    // When a required field has no value this check fails and getBuiltInstance never runs.
    fieldValueSetterHelper.checkRequiredFieldsSet(dataType);
    return getBuiltInstance();
  }
}
