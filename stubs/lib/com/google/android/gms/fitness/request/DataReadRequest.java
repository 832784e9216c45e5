// Stand-in for com.google.android.gms.fitness.request.DataReadRequest of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A read of history data of some types in a time range, optionally in time buckets. */
public final class DataReadRequest {
  private final List<DataType> dataTypes;
  private final long startMillis;
  private final long endMillis;
  private final long bucketMillis;

  private DataReadRequest(Builder builder) {
    dataTypes = Collections.unmodifiableList(new ArrayList<>(builder.dataTypes));
    startMillis = builder.startMillis;
    endMillis = builder.endMillis;
    bucketMillis = builder.bucketMillis;
  }

  public List<DataType> getDataTypes() {
    return dataTypes;
  }

  public long getStartTime(TimeUnit unit) {
    return unit.convert(startMillis, TimeUnit.MILLISECONDS);
  }

  public long getEndTime(TimeUnit unit) {
    return unit.convert(endMillis, TimeUnit.MILLISECONDS);
  }

  /** 0 when the read is not bucketed. */
  public long getBucketDuration(TimeUnit unit) {
    return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
  }

  public static final class Builder {
    private final List<DataType> dataTypes = new ArrayList<>();
    private long startMillis;
    private long endMillis;
    private long bucketMillis;

    public Builder read(DataType dataType) {
      dataTypes.add(dataType);
      return this;
    }

    public Builder setTimeRange(long start, long end, TimeUnit unit) {
      startMillis = unit.toMillis(start);
      endMillis = unit.toMillis(end);
      return this;
    }

    public Builder bucketByTime(int duration, TimeUnit unit) {
      bucketMillis = unit.toMillis(duration);
      return this;
    }

    /** Data held in this process is all there is, so there is no server to ask. */
    public Builder enableServerQueries() {
      return this;
    }

    public DataReadRequest build() {
      return new DataReadRequest(this);
    }
  }
}
