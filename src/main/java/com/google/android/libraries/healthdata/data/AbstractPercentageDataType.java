/*
 * Subclasses get a percentage DoubleField and are sample data types; the constructor's name goes
 * to DataTypeImpl.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the percentage types. */
public abstract class AbstractPercentageDataType extends DataTypeImpl implements SampleDataType {

  @NonNull public final DoubleField percentage =
      new DoubleField("percentage", DoubleField.Type.PERCENTAGE, true);

  AbstractPercentageDataType(String name) {
    super(name);
  }
}
