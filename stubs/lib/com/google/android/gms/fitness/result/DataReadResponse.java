// Stand-in for com.google.android.gms.fitness.result.DataReadResponse of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

/** The data sets of a read, or its buckets when the read was bucketed. */
public final class DataReadResponse {
  private final List<DataSet> dataSets;
  private final List<Bucket> buckets;

  public DataReadResponse(List<DataSet> dataSets, List<Bucket> buckets) {
    this.dataSets = dataSets;
    this.buckets = buckets;
  }

  public List<DataSet> getDataSets() {
    return dataSets;
  }

  public List<Bucket> getBuckets() {
    return buckets;
  }
}
