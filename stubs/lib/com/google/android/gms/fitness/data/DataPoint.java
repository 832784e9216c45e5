// Stand-in for com.google.android.gms.fitness.data.DataPoint of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Values of the fields of one data type over a time span (a start equal to the end is an instant). */
public final class DataPoint {
  private final DataSource dataSource;
  private final long startMillis;
  private final long endMillis;
  private final Map<Field, Value> values;

  DataPoint(DataSource dataSource, long startMillis, long endMillis, Map<Field, Value> values) {
    this.dataSource = dataSource;
    this.startMillis = startMillis;
    this.endMillis = endMillis;
    this.values = values;
    values.forEach((field, value) -> value.format = field.format);
  }

  public DataType getDataType() {
    return dataSource.getDataType();
  }

  public DataSource getDataSource() {
    return dataSource;
  }

  /** Throws when the point has no value for the field, as the real one does. */
  public Value getValue(Field field) {
    Value value = values.get(field);
    if (value == null) {
      throw new IllegalArgumentException(field + " not set on " + getDataType());
    }
    return value;
  }

  public long getStartTime(TimeUnit unit) {
    return unit.convert(startMillis, TimeUnit.MILLISECONDS);
  }

  public long getEndTime(TimeUnit unit) {
    return unit.convert(endMillis, TimeUnit.MILLISECONDS);
  }

  public long getTimestamp(TimeUnit unit) {
    return getEndTime(unit);
  }
}
