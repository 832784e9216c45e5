package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the pace types. */
public abstract class zzj extends DataTypeImpl implements StatisticalDataType {

  @NonNull public final DoubleField pace =
      new DoubleField("pace", DoubleField.Type.MINUTES_PER_KM, true);

  zzj(String name) {
    super(name);
  }
}
