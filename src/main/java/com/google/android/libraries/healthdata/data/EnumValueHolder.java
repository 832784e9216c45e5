package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Interface for data definitions which contain {@link Field}s with enumerated sets of possible
 * {@link String} values.
 */
public interface EnumValueHolder {
  /** Gets the data type this object represents an instance of. */
  @NonNull
  DataType getDataType();

  /**
   * Gets the value of the required enum field.
   */
  @NonNull
  String getEnumValue();

  /** Gets the value of the given field. */
  @NonNull
  String getEnumValue(@NonNull EnumField field);

  /** Gets the value of every field which is set. */
  @NonNull
  Map<EnumField, String> getEnumValues();

  /**
   * Returns true, if the given {@link Field} contains a value in this instance; false otherwise.
   */
  boolean isFieldSet(@NonNull Field field);
}
