package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the speed types. */
public abstract class zzl extends DataTypeImpl implements StatisticalDataType {

  @NonNull public final DoubleField speed =
      new DoubleField("speed", DoubleField.Type.METERS_PER_SEC, true);

  zzl(String name) {
    super(name);
  }
}
