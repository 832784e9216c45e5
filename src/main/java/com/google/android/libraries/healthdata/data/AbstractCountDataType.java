/*
 * Each counted type inherits one count LongField and is both an interval and a cumulative data
 * type.
 */
package com.google.android.libraries.healthdata.data;

import androidx.annotation.NonNull;

/** Base of the counted activity types. */
public abstract class AbstractCountDataType extends DataTypeImpl implements IntervalDataType, CumulativeDataType {

  @NonNull public final LongField count = new LongField("count", LongField.Type.COUNT, true);

  AbstractCountDataType(String name) {
    super(name);
  }
}
