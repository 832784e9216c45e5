/*
 * Describes a named data field whose only legal values are the String constants declared on a
 * given class. The constructor reads those constants by reflection once and stores them as the
 * allowed set. It rejects a blank name, and it rejects a class that yields no constants. The
 * stored name, class and flags are then only read back, through the getters and toString.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

import com.google.android.libraries.healthdata.internal.CollectionSets;
import com.google.android.libraries.healthdata.internal.Preconditions;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Represents a {@link Field} with an enumerated set of possible {@link String} values.
 */
public final class EnumField implements Field {
  private final String name;
  private final Set<String> allowedValues;
  private final Class<?> enumClass;
  private final boolean required;
  private final boolean readOnly;

  EnumField(String name, Class<?> enumClass, boolean required, boolean readOnly) {
    Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "Field name can not be null or empty");
    this.name = name;
    // Collects the value of every declared field whose type can hold a String. For GenderType,
    // this yields {"female", "male", "unspecified"}.
    this.allowedValues =
        CollectionSets.copyOf(
            Arrays.stream(enumClass.getDeclaredFields())
                .filter(field -> field.getType().isAssignableFrom(String.class))
                .map(
                    field -> {
                      String value;
                      try {
                        // The null receiver works because the constants are static, so no instance
                        // is needed. The checked access failure is rethrown unchecked, which keeps
                        // it usable inside the lambda.
                        value = (String) field.get(null);
                      } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                      }
                      // A constant holding null is rejected with a NullPointerException and never
                      // reaches the allowed set.
                      Objects.requireNonNull(value);
                      return value;
                    })
                .collect(Collectors.toSet()));
    // Runs after collection, so a class with no String constants fails here with
    // IllegalArgumentException.
    Preconditions.checkArgumentWithFormat(
        !allowedValues.isEmpty(),
        "Enum class %s must be annotated with @StringDef and define at least 1 allowed constant"
            + " String",
        enumClass);
    this.enumClass = enumClass;
    this.required = required;
    this.readOnly = readOnly;
  }

  /**
   * Returns a {@link String} representation of this object.
   */
  @NonNull
  @Override
  public String toString() {
    // The text is built as optional "Read only ", then the required state, the simple class name,
    // the field name and the enum class. For example: "Read only Required EnumField gender
    // (GenderType)".
    StringBuilder builder = new StringBuilder();
    if (readOnly) {
      builder.append("Read only ");
    }
    return builder
        .append(required ? "Required " : "Optional ")
        .append(EnumField.class.getSimpleName())
        .append(" ")
        .append(name)
        .append(" (")
        .append(enumClass.getSimpleName())
        .append(")")
        .toString();
  }

  /**
   * Returns all {@link String} constants which can be assigned to this field.
   */
  @NonNull
  public Set<String> getAllowedValues() {
    return allowedValues;
  }

  /**
   * Returns the name of this field.
   */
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
}
