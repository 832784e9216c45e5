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

  /**
   * As the real one: a field of the data type that the point holds no value for gives an unset
   * value (reading 0); a field that is not of the data type throws.
   */
  public Value getValue(Field field) {
    if (!getDataType().fields.contains(field)) {
      throw new IllegalArgumentException(field + " not a field of " + getDataType());
    }
    Value value = values.get(field);
    return value != null ? value : new Value();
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
