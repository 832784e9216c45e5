/*
 * Subclasses inherit a bpm LongField in beats per minute and are statistical data types; the
 * constructor only forwards the name.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the heart rate types. */
public abstract class AbstractHeartRateDataType extends DataTypeImpl implements StatisticalDataType {

  @NonNull public final LongField bpm = new LongField("bpm", LongField.Type.BEATS_PER_MIN, true);

  AbstractHeartRateDataType(String name) {
    super(name);
  }
}
