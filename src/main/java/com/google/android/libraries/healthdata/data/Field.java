package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * Represents a field of a {@link DataType}.
 */
public interface Field {
  /** Returns the name of this field. */
  @NonNull
  String getName();

  /** Returns true if the field is read-only and cannot be modified. */
  boolean isReadOnly();

  /** Returns true if the field is a required field. */
  boolean isRequired();
}
