/*
 * Subclasses get one mass DoubleField in kilograms and are sample data types.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the body mass types. */
public abstract class AbstractMassDataType extends DataTypeImpl implements SampleDataType {

  @NonNull public final DoubleField mass = new DoubleField("mass", DoubleField.Type.KG, true);

  AbstractMassDataType(String name) {
    super(name);
  }
}
