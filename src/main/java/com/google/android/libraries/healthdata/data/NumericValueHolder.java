package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Read access to the numeric fields of a data point, split into double and long fields. The map
 * getters cover only fields that are set, and isFieldSet tells whether one field has a value.
 */
public interface NumericValueHolder {
  /** Returns true if the {@link Field} is set. */
  boolean isFieldSet(@NonNull Field field);

  /** Returns a Map containing the values of all the {@link DoubleField}s set. */
  @NonNull
  Map<DoubleField, Double> getDoubleValues();

  /** Returns a Map containing the values of all the {@link LongField}s set. */
  @NonNull
  Map<LongField, Long> getLongValues();

  /** Returns the value of the given {@link DoubleField}. */
  @NonNull
  Double getDoubleValue(@NonNull DoubleField field);

  /** Returns the value of the given {@link LongField}. */
  @NonNull
  Long getLongValue(@NonNull LongField field);

  /** Returns the value of this data point. */
  @NonNull
  Double getDoubleValue();

  /** Returns the value of this data point. */
  @NonNull
  Long getLongValue();

  /** Returns the {@link DataType} object corresponding to this data point. */
  @NonNull
  DataType getDataType();
}
