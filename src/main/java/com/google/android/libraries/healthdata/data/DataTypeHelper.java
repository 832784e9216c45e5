package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/**
 * Helper class to retrieve the concrete implementations of DataType objects, using the DataType's
 * name.
 */
public final class DataTypeHelper {

  /**
   * Returns the concrete DataType instance, given the name of the type. If the provided name is not
   * known, an IllegalArgumentException is thrown.
   *
   * @param name the name of the DataType.
   * @return the concrete DataType instance, given the name of the type.
   * @throws IllegalArgumentException if the provided name is unknown.
   */
  @NonNull
  public static DataType dataTypeFromName(@NonNull String name) {
    // Registries are checked in order: interval, then sample, then series. The first registry that
    // recognizes the name wins, so a name known to more than one would resolve to the earliest.
    if (IntervalDataTypes.containsName(name)) {
      return IntervalDataTypes.fromName(name);
    }

    if (SampleDataTypes.containsName(name)) {
      return SampleDataTypes.fromName(name);
    }

    if (SeriesDataTypes.hasName(name)) {
      return SeriesDataTypes.fromName(name);
    }

    // The message includes the rejected name so that a bad lookup can be traced.
    throw new IllegalArgumentException("Unknown data type name " + name);
  }

  private DataTypeHelper() {}
}
