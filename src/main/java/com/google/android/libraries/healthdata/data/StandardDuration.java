package com.google.android.libraries.healthdata.data;

/** Fixed-length duration units of a {@link TimeGroupSpec}. */
public @interface StandardDuration {
  int UNDEFINED = 0;
}
