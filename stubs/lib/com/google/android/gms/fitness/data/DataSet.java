// Stand-in for com.google.android.gms.fitness.data.DataSet of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

/** The data points of one data source. */
public final class DataSet {
  private final DataSource dataSource;
  private final List<DataPoint> dataPoints;

  public DataSet(DataSource dataSource, List<DataPoint> dataPoints) {
    this.dataSource = dataSource;
    this.dataPoints = Collections.unmodifiableList(dataPoints);
  }

  public DataType getDataType() {
    return dataSource.getDataType();
  }

  public DataSource getDataSource() {
    return dataSource;
  }

  public List<DataPoint> getDataPoints() {
    return dataPoints;
  }
}
