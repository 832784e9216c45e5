/*
 * Subclasses inherit an rpm DoubleField in counts per minute and are statistical data types; the
 * constructor only forwards the name.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the cycling pedaling cadence types. */
public abstract class AbstractCyclingPedalingCadenceDataType extends DataTypeImpl implements StatisticalDataType {

  @NonNull public final DoubleField rpm =
      new DoubleField("rpm", DoubleField.Type.COUNT_PER_MIN, true);

  AbstractCyclingPedalingCadenceDataType(String name) {
    super(name);
  }
}
