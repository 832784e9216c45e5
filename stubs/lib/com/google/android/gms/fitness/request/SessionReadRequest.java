// Stand-in for com.google.android.gms.fitness.request.SessionReadRequest of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A read of the sessions in a time interval with their data of some types. */
public final class SessionReadRequest {
  private final List<DataType> dataTypes;
  private final long startMillis;
  private final long endMillis;
  private final boolean activitySessions;
  private final boolean sleepSessions;

  private SessionReadRequest(Builder builder) {
    dataTypes = Collections.unmodifiableList(new ArrayList<>(builder.dataTypes));
    startMillis = builder.startMillis;
    endMillis = builder.endMillis;
    activitySessions = builder.activitySessions;
    sleepSessions = builder.sleepSessions;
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

  /** Sessions of every kind are read when neither kind was asked for. */
  public boolean includesActivitySessions() {
    return activitySessions || !sleepSessions;
  }

  public boolean includesSleepSessions() {
    return sleepSessions || !activitySessions;
  }

  public static final class Builder {
    private final List<DataType> dataTypes = new ArrayList<>();
    private long startMillis;
    private long endMillis;
    private boolean activitySessions;
    private boolean sleepSessions;

    public Builder read(DataType dataType) {
      dataTypes.add(dataType);
      return this;
    }

    public Builder setTimeInterval(long start, long end, TimeUnit unit) {
      startMillis = unit.toMillis(start);
      endMillis = unit.toMillis(end);
      return this;
    }

    public Builder includeActivitySessions() {
      activitySessions = true;
      return this;
    }

    public Builder includeSleepSessions() {
      sleepSessions = true;
      return this;
    }

    /** Sessions of every app held in this process are read in any case. */
    public Builder readSessionsFromAllApps() {
      return this;
    }

    /** Data held in this process is all there is, so there is no server to ask. */
    public Builder enableServerQueries() {
      return this;
    }

    public SessionReadRequest build() {
      return new SessionReadRequest(this);
    }
  }
}
