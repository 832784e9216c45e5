/*
 * Subclasses get a pace DoubleField in minutes per kilometer and are statistical data types.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the pace types. */
public abstract class AbstractPaceDataType extends DataTypeImpl implements StatisticalDataType {

  @NonNull public final DoubleField pace =
      new DoubleField("pace", DoubleField.Type.MINUTES_PER_KM, true);

  AbstractPaceDataType(String name) {
    super(name);
  }
}
