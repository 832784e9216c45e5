/*
 * Subclasses get a rate DoubleField in counts per minute and are statistical data types.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the steps cadence types. */
public abstract class AbstractStepsCadenceDataType extends DataTypeImpl implements StatisticalDataType {

  @NonNull public final DoubleField rate =
      new DoubleField("rate", DoubleField.Type.COUNT_PER_MIN, true);

  AbstractStepsCadenceDataType(String name) {
    super(name);
  }
}
