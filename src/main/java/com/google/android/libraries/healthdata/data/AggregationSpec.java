/*
 * Declares the two properties every aggregation spec exposes: the data type being aggregated,
 * typed by D, and the data origin.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

public interface AggregationSpec<D extends DataType> {
  @NonNull
  D getDataType();

  @NonNull
  DataOrigin getDataOrigin();
}
