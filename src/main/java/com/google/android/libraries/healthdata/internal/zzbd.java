package com.google.android.libraries.healthdata.internal;

/** The health data provider to bind: its name, package and bind action. */
public final class zzbd {
  final String name;
  final String packageName;
  final String action;

  public zzbd(String name, String packageName, String action) {
    this.name = name;
    this.packageName = packageName;
    this.action = action;
  }
}
