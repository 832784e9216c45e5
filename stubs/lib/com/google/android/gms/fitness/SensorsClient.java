// Stand-in for com.google.android.gms.fitness.SensorsClient of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Finds the data sources held in this process and keeps the live-data registrations. */
public class SensorsClient {
  static final Map<OnDataPointListener, List<SensorRequest>> registrations = new LinkedHashMap<>();

  SensorsClient() {}

  public Task<List<DataSource>> findDataSources(DataSourcesRequest request) {
    List<DataSource> sources = new ArrayList<>();
    synchronized (FitnessStore.class) {
      for (DataSet dataSet : FitnessStore.history) {
        DataSource source = dataSet.getDataSource();
        if (request.getDataTypes().contains(source.getDataType())
            && request.includesSourceType(source.getType())
            && !sources.contains(source)) {
          sources.add(source);
        }
      }
    }
    return Tasks.forResult(sources);
  }

  /**
   * Only records the request: unlike the real client, which then feeds live sensor points to the
   * listener, nothing here ever calls onDataPoint.
   */
  public Task<Void> add(SensorRequest request, OnDataPointListener listener) {
    synchronized (registrations) {
      registrations.computeIfAbsent(listener, l -> new ArrayList<>()).add(request);
    }
    return Tasks.forResult(null);
  }

  public Task<Boolean> remove(OnDataPointListener listener) {
    synchronized (registrations) {
      return Tasks.forResult(registrations.remove(listener) != null);
    }
  }
}
