/*
 * Defines a numeric field whose values are longs and which carries a type string drawn from the
 * Type constants. Every constructor ends in the six-argument one. When not given, the field is not
 * repeated and its bounds are the whole long range. That constructor rejects any range where
 * minValue is not strictly below maxValue.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.android.libraries.healthdata.internal.Preconditions;

/** A field holding long values of a given {@link Type}. */
public final class LongField extends NumericField<Long> {

  /**
   * Type strings are plain String constants; the annotation marks parameters and return values
   * meant to hold one of them, but no code here checks the value.
   */
  public @interface Type {
    @NonNull String BEATS_PER_MIN = "beats/min";
    @NonNull String COUNT = "count";
    @NonNull String DATE_DAY = "day";
    @NonNull String DATE_MONTH = "month";
    @NonNull String DATE_YEAR = "year";
    @NonNull String MILLISECONDS = "ms";
  }

  private final @Type String type;

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public LongField(
      @NonNull String fieldName, @NonNull @Type String type, boolean isRequired) {
    this(fieldName, type, isRequired, false);
  }

  LongField(String fieldName, @Type String type, boolean isRequired, boolean isRepeated) {
    // With no bounds given, minValue and maxValue default to the extremes of long.
    this(fieldName, type, isRequired, isRepeated, Long.MIN_VALUE, Long.MAX_VALUE);
  }

  LongField(
      String fieldName,
      @Type String type,
      boolean isRequired,
      boolean isRepeated,
      long minValue,
      long maxValue) {
    // Java requires the super call first, so NumericField receives the bounds before they are checked.
    super(fieldName, isRequired, isRepeated, minValue, maxValue);
    // The check is strict, so equal bounds fail too: minValue 5 with maxValue 5 is rejected, while
    // Long.MIN_VALUE with Long.MAX_VALUE passes.
    Preconditions.checkArgument(minValue < maxValue, "minValue must be less than maxValue");
    this.type = type;
  }

  LongField(String fieldName, @Type String type, boolean isRequired, long minValue, long maxValue) {
    this(fieldName, type, isRequired, /* isRepeated= */ false, minValue, maxValue);
  }

  @NonNull
  public @Type String getType() {
    return type;
  }

  @Override
  @NonNull
  public String toString() {
    // Adds the type in parentheses after the parent's text, so a parent string "x" with type "ms"
    // gives "x (ms)".
    return super.toString() + " (" + type + ")";
  }
}
