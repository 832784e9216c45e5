/*
 * Subclasses get an hrv DoubleField in milliseconds and count as both sample and statistical data
 * types.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the heart rate variability types. */
public abstract class AbstractHrvDataType extends DataTypeImpl implements SampleDataType, StatisticalDataType {

  @NonNull public final DoubleField hrv =
      new DoubleField("hrv", DoubleField.Type.MILLISECONDS, true);

  AbstractHrvDataType(String name) {
    super(name);
  }
}
