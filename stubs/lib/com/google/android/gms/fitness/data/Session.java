// Stand-in for com.google.android.gms.fitness.data.Session of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/** A span of time during which the user did one activity; sleep sessions have activity "sleep". */
public final class Session {
  private final String identifier;
  private final String description;
  private final String activity;
  private final String appPackageName;
  private final long startMillis;
  private final long endMillis;

  Session(String identifier, String description, String activity, String appPackageName,
      long startMillis, long endMillis) {
    this.identifier = identifier;
    this.description = description;
    this.activity = activity;
    this.appPackageName = appPackageName;
    this.startMillis = startMillis;
    this.endMillis = endMillis;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getDescription() {
    return description;
  }

  public String getActivity() {
    return activity;
  }

  public String getAppPackageName() {
    return appPackageName;
  }

  public long getStartTime(TimeUnit unit) {
    return unit.convert(startMillis, TimeUnit.MILLISECONDS);
  }

  public long getEndTime(TimeUnit unit) {
    return unit.convert(endMillis, TimeUnit.MILLISECONDS);
  }
}
