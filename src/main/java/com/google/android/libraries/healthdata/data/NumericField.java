/*
 * Describes a named numeric field: whether it must be present, whether it can be written, and the
 * lowest and highest value it accepts; the getters return the constructor's values unchanged.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** A {@link Field} holding numbers within an inclusive range. */
public abstract class NumericField<T extends Number> implements Field {
  private final String name;
  private final boolean required;
  private final boolean readOnly;
  private final T minValue;
  private final T maxValue;

  /**
   * Package-private, so concrete fields must be declared in this package; minValue and maxValue
   * are stored as given, and their order is not checked.
   */
  NumericField(String name, boolean required, boolean readOnly, T minValue, T maxValue) {
    this.name = name;
    this.required = required;
    this.readOnly = readOnly;
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  @NonNull
  @Override
  public String getName() {
    return name;
  }

  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public boolean isRequired() {
    return required;
  }

  @NonNull
  public T getMinValue() {
    return minValue;
  }

  @NonNull
  public T getMaxValue() {
    return maxValue;
  }

  @NonNull
  @Override
  public String toString() {
    // For a writable, required field named "steps" this gives "Required ", the runtime class's
    // simple name, a space and "steps"; a read-only field also gets a "Read only " prefix.
    return (readOnly ? "Read only " : "")
        + (required ? "Required " : "Optional ")
        + getClass().getSimpleName()
        + " "
        + name;
  }
}
