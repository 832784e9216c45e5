/*
 * Subclasses inherit latitude and longitude in degrees and altitude and accuracy in meters, all
 * DoubleFields; the third constructor argument is true for latitude and longitude and false for
 * altitude and accuracy.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the location types. */
public abstract class AbstractLocationDataType extends DataTypeImpl {

  @NonNull public final DoubleField latitude =
      new DoubleField("latitude", DoubleField.Type.DEGREES, true);

  @NonNull public final DoubleField longitude =
      new DoubleField("longitude", DoubleField.Type.DEGREES, true);

  @NonNull public final DoubleField altitude =
      new DoubleField("altitude", DoubleField.Type.METERS, false);

  @NonNull public final DoubleField accuracy =
      new DoubleField("accuracy", DoubleField.Type.METERS, false);

  AbstractLocationDataType(String name) {
    super(name);
  }
}
