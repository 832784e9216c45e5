/*
 * Subclasses get a power DoubleField in watts and are statistical data types.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the power types. */
public abstract class AbstractPowerDataType extends DataTypeImpl implements StatisticalDataType {

  @NonNull public final DoubleField power = new DoubleField("power", DoubleField.Type.WATTS, true);

  AbstractPowerDataType(String name) {
    super(name);
  }
}
