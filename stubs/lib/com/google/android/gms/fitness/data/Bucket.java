// Stand-in for com.google.android.gms.fitness.data.Bucket of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The data sets of one time bucket of a bucketed read. */
public final class Bucket {
  private final long startMillis;
  private final long endMillis;
  private final List<DataSet> dataSets;

  public Bucket(long startMillis, long endMillis, List<DataSet> dataSets) {
    this.startMillis = startMillis;
    this.endMillis = endMillis;
    this.dataSets = dataSets;
  }

  public long getStartTime(TimeUnit unit) {
    return unit.convert(startMillis, TimeUnit.MILLISECONDS);
  }

  public long getEndTime(TimeUnit unit) {
    return unit.convert(endMillis, TimeUnit.MILLISECONDS);
  }

  public List<DataSet> getDataSets() {
    return dataSets;
  }
}
