package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * An interface for classes that can store string values, such as the name or
 * description of an exercise.
 */
public interface StringValueHolder {
  /**
   * Returns the string value, such as a client ID, set in an arbitrary optional string
   * field in a {@link DataType}.
   *
   * @param field An optional string field in a {@link DataType}.
   */
  @NonNull
  String getStringValue(@NonNull StringField field);

  /** Returns a map containing all string values set. */
  @NonNull
  Map<StringField, String> getStringValues();

  /** Returns the {@link DataType} for which this holder holds values. */
  @NonNull
  DataType getDataType();

  /** Returns whether the given field is set. */
  boolean isFieldSet(@NonNull Field field);

  /**
   * Returns the string value, such as the name or description of an activity,
   * set in this class.
   */
  @NonNull
  String getStringValue();
}
