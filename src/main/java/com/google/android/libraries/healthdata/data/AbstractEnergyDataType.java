package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the energy types. */
public abstract class AbstractEnergyDataType extends DataTypeImpl implements IntervalDataType, CumulativeDataType {

  @NonNull public final DoubleField energy = new DoubleField("energy", DoubleField.Type.KCAL, true);

  /** {@code basal} is true for basal energy only; no field depends on it. */
  AbstractEnergyDataType(String name, boolean basal) {
    super(name);
  }
}
