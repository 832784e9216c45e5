package com.google.android.libraries.healthdata.data;

import androidx.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDateTime;

/** Utilities for time conversions. */
final class TimeConverter {

  /**
   * Converts a long value to {@link Instant}.
   *
   * @param value milliseconds from the Unix epoch of 1970-01-01T00:00:00Z. If null, will return
   *     null.
   * @return an instant representing the same Epoch time as value
   */
  static Instant toInstant(Long value) {
    // Null passes through as null. Otherwise the value is epoch milliseconds, so 1000 gives one
    // second after the epoch.
    return (value == null) ? null : Instant.ofEpochMilli(value);
  }

  /** Converts a {@link String} to {@link LocalDateTime} object. */
  static @Nullable LocalDateTime toLocalDateTime(@Nullable String value) {
    // Expects ISO-8601 local date-time text with no zone offset. Text in any other form throws
    // DateTimeParseException.
    return (value == null) ? null : LocalDateTime.parse(value);
  }
}
