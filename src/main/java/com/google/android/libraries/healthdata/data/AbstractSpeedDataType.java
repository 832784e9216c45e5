/*
 * Subclasses get a speed DoubleField in meters per second and are statistical data types.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the speed types. */
public abstract class AbstractSpeedDataType extends DataTypeImpl implements StatisticalDataType {

  @NonNull public final DoubleField speed =
      new DoubleField("speed", DoubleField.Type.METERS_PER_SEC, true);

  AbstractSpeedDataType(String name) {
    super(name);
  }
}
