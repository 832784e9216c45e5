// Stand-in for com.google.android.gms.fitness.request.SensorRequest of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/** A registration for the live data points of one type. */
public final class SensorRequest {
  private final DataType dataType;
  private final long samplingMillis;

  private SensorRequest(DataType dataType, long samplingMillis) {
    this.dataType = dataType;
    this.samplingMillis = samplingMillis;
  }

  public DataType getDataType() {
    return dataType;
  }

  public long getSamplingRate(TimeUnit unit) {
    return unit.convert(samplingMillis, TimeUnit.MILLISECONDS);
  }

  public static final class Builder {
    private DataType dataType;
    private long samplingMillis;

    public Builder setDataType(DataType dataType) {
      this.dataType = dataType;
      return this;
    }

    public Builder setSamplingRate(long interval, TimeUnit unit) {
      samplingMillis = unit.toMillis(interval);
      return this;
    }

    public SensorRequest build() {
      return new SensorRequest(dataType, samplingMillis);
    }
  }
}
