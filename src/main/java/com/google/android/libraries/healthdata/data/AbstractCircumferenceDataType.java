/*
 * Each subclass inherits one circumference DoubleField in meters; its constructor only passes the
 * type name to DataTypeImpl.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the body circumference types. */
public abstract class AbstractCircumferenceDataType extends DataTypeImpl implements SampleDataType {

  @NonNull public final DoubleField circumference =
      new DoubleField("circumference", DoubleField.Type.METERS, true);

  AbstractCircumferenceDataType(String name) {
    super(name);
  }
}
