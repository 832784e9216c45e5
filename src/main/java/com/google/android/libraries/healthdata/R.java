package com.google.android.libraries.healthdata;

public final class R {

  private R() {}

  public static final class style {
    public static final int Theme_HealthData_Transparent = 2132017848;

    private style() {}
  }
}
