// Stand-in for com.google.android.gms.fitness.HistoryClient of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Reads the fitness history held in this process. */
public class HistoryClient {

  HistoryClient() {}

  public Task<DataReadResponse> readData(DataReadRequest request) {
    long start = request.getStartTime(TimeUnit.MILLISECONDS);
    long end = request.getEndTime(TimeUnit.MILLISECONDS);
    long bucket = request.getBucketDuration(TimeUnit.MILLISECONDS);
    if (bucket <= 0) {
      List<DataSet> dataSets =
          FitnessStore.select(FitnessStore.history, request.getDataTypes(), start, end);
      return Tasks.forResult(new DataReadResponse(dataSets, Collections.emptyList()));
    }
    // A real bucketed read returns aggregated values for each bucket. Here each bucket holds the
    // raw stored points that start within it, and the last bucket is cut short at the end time.
    List<Bucket> buckets = new ArrayList<>();
    for (long from = start; from < end; from += bucket) {
      long to = Math.min(from + bucket, end);
      buckets.add(new Bucket(from, to,
          FitnessStore.select(FitnessStore.history, request.getDataTypes(), from, to)));
    }
    return Tasks.forResult(new DataReadResponse(Collections.emptyList(), buckets));
  }
}
