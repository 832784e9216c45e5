package com.google.android.libraries.healthdata.internal;

/** The health data provider to bind: its name, package and bind action. */
public final class HealthDataProvider {
  final String name;
  final String packageName;
  final String action;

  public HealthDataProvider(String name, String packageName, String action) {
    this.name = name;
    this.packageName = packageName;
    this.action = action;
  }
}
