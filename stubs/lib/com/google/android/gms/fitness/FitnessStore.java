// Part of the stand-in for Google Play services Fitness (no registry serves it): the data its clients answer from.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The fitness history and sessions held in this process. */
final class FitnessStore {
  static final List<DataSet> history = new ArrayList<>();
  static final Map<Session, List<DataSet>> sessions = new LinkedHashMap<>();

  /** The held data of the given types whose points start in [startMillis, endMillis). */
  static synchronized List<DataSet> select(
      List<DataSet> dataSets, List<DataType> types, long startMillis, long endMillis) {
    List<DataSet> selected = new ArrayList<>();
    for (DataSet dataSet : dataSets) {
      if (!types.contains(dataSet.getDataType())) {
        continue;
      }
      List<DataPoint> points = new ArrayList<>();
      for (DataPoint point : dataSet.getDataPoints()) {
        long start = point.getStartTime(TimeUnit.MILLISECONDS);
        if (start >= startMillis && start < endMillis) {
          points.add(point);
        }
      }
      if (!points.isEmpty()) {
        selected.add(new DataSet(dataSet.getDataSource(), points));
      }
    }
    return selected;
  }

  private FitnessStore() {}
}
