package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the cycling pedaling cadence types. */
public abstract class zzf extends DataTypeImpl implements StatisticalDataType {

  @NonNull public final DoubleField rpm =
      new DoubleField("rpm", DoubleField.Type.COUNT_PER_MIN, true);

  zzf(String name) {
    super(name);
  }
}
